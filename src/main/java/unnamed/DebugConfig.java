package unnamed;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * A panel of debug options: a table of the options, filtered by the text typed above it. While
 * debugging is enabled, the option table prints each change to the console.
 */
public class DebugConfig extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The panel made last; {@link #reset()} clears its filter. */
	private static DebugConfig current;

	/** Whether edits of the options are printed to the console. */
	boolean enabled;

	private final JTextField filterField = new JTextField();

	private final TableRowSorter<OptionTableModel> sorter;

	public DebugConfig() {
		super(new BorderLayout());
		this.enabled = DebugFlags.isEnabled();
		OptionTableModel model = new OptionTableModel(this);
		JTable table = new JTable(model);
		sorter = new TableRowSorter<>(model);
		table.setRowSorter(sorter);
		filterField.getDocument().addDocumentListener(new DebugConfigDocumentListener(this));
		filterField.addActionListener(new DebugConfigActionListener(this));
		add(filterField, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		current = this;
	}

	/** Shows only the rows holding the filter text (all rows for an empty filter). */
	void refresh() {
		String text = filterField.getText();
		sorter.setRowFilter(text == null || text.isEmpty() ? null
				: RowFilter.regexFilter(Pattern.quote(text)));
	}

	/** Clears the filter of the panel made last, so it shows every option again. */
	public static void reset() {
		DebugConfig panel = current;
		if (panel != null) {
			panel.filterField.setText("");
			panel.refresh();
		}
	}
}
