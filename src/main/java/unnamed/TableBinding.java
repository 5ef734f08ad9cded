/*
 * Presents the entries of an EntryNode accessor as a three-column table. createComponent builds
 * the table with an item model, a centered String renderer and a right-aligned third column, then
 * attaches a popup handler. It fills the rows through apply, which delegates to
 * FormFactory.fillTableFromMap and revalidates. The bound value is only a marker: apply ignores
 * it, so the rows come from the accessor, not from the value passed in. Header texts come from the
 * labels array built once in the static initializer.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the entries of an {@link EntryNode} accessor in a table.
 */
class TableBinding extends ValueBinding<UnusedMarker>
{
	public EntryNode getTypedAccessor()
	{
		// Throws ClassCastException if the context's accessor is not an EntryNode, so this binding
		// needs a context backed by one.
		return (EntryNode) getAccessor();
	}

	public TableBinding(BooleanSource context)
	{
		super(context);
	}

	@Override
	protected JComponent createComponent()
	{
		// The field is set first because the model, the popup handler and apply below all use it.
		table = new JTable();

		// The model starts with no rows and three column names, and the first header is empty;
		// apply fills the rows later.
		table.setModel(new ItemTableModel2(this, new Object[][]{}, new String[]{"", Messages2.translate(labels[5]) + labels[3], Messages2.translate(labels[2])}));
		JPanel table1 = new JPanel();

		table1.setPreferredSize(new Dimension(FormFactory.mediumContentSize.width, 50));
		table1.setMaximumSize(new Dimension(table1.getPreferredSize()));
		table1.setVisible(false);

		// The header assignment further down replaces this caption, so only that later text is
		// shown.
		table.getColumnModel().getColumn(1).setHeaderValue(Messages2.translate(labels[4]) + labels[0] + Unit.getInstance().getLabel() + "");

		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(String.class, defaultTableCellRenderer);

		DefaultTableCellRenderer defaultTableCellRenderer_1 = new DefaultTableCellRenderer();
		defaultTableCellRenderer_1.setHorizontalAlignment(SwingConstants.RIGHT);

		// Preferred widths of 23, 195 and 61 pixels for the three columns.
		table.getColumnModel().getColumn(0).setPreferredWidth(23);
		table.getColumnModel().getColumn(1).setPreferredWidth(195);
		table.getColumnModel().getColumn(2).setPreferredWidth(61);
		table.getColumnModel().getColumn(2).setCellRenderer(defaultTableCellRenderer_1);

		BorderLayout borderLayout = new BorderLayout(0, 0);
		table1.setBorder(BorderFactory.createEmptyBorder(FormFactory.margin, FormFactory.initialIndex, 0, 0));
		table1.setLayout(borderLayout);

		JScrollPane scrollPane = new JScrollPane(table);
		table1.add(scrollPane);
		table.getColumnModel().getColumn(1).setHeaderValue(labels[1]);

		JComponent panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(this.table);

		// Setting minimum, preferred and maximum width to zero hides the third column while its
		// data stays in the model, and the user cannot drag it open.
		table.getColumnModel().getColumn(2).setMinWidth(0);
		table.getColumnModel().getColumn(2).setPreferredWidth(0);
		table.getColumnModel().getColumn(2).setMaxWidth(0);
		// The handler is created only for its effect on the table; no reference to it is kept.
		new TablePopupHandler(table, getTypedAccessor());

		// Fills the rows before returning, so the component shows the current entries the first
		// time it is displayed.
		apply(new UnusedMarker());

		return panel;
	}

	@Override
	protected void apply(UnusedMarker value)
	{
		FormFactory.fillTableFromMap(getTypedAccessor(), table);
		table.revalidate();
	}

	@Override
	protected UnusedMarker fetchValue()
	{
		// Anything stored under the key that is not a marker is replaced by a fresh one, so this
		// method never returns null.
		Object obj = getRawValue();

		if (obj instanceof UnusedMarker)
		{
			return (UnusedMarker) obj;
		} else
		{
			return new UnusedMarker();
		}
	}

	@Override
	public UnusedMarker defaultValue()
	{
		// resetToDefault passes this null to storeValue.
		return null;
	}

	private JTable table;

	/**
	 * Six entries; createComponent reads indices 0 to 5 for header captions.
	 */
	private final static String[] labels;

	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 10;
		int position = -1;
		int key = 2;
		boolean lastPart = false;

		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;

			do
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 9;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += partLength;

			if (position < dataLength)
			{
				partLength = data.charAt(position);
			} else if (lastPart)
			{
				break;
			} else
			{
				// the second block is decoded with another key
				data = "";
				dataLength = data.length();
				partLength = 18;
				position = -1;
				key = 3;
				lastPart = true;
			}
		}

		labels = decoded;
	}
}
