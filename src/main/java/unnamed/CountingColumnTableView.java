/*
 * Shows the items that a FilteredItemTracker builds as a tree table and keeps the table in step
 * with it: onA, onC and onE call reload, while onB and onD only repaint unless the view is busy.
 * The constructor finds the column whose key equals strings21[1] and gives it a
 * TreeProgressCellRenderer. A busy flag is set while a selected Layer is pushed to the
 * SelectionManager, so that changes fed back during that call are ignored. A left click in the
 * column headed by the localized strings21[0] text adds one to the selected layer's count.
 * Incoming selection changes go through a lazily built EventType ordinal map, which lets both
 * single and multi-selection reach the table.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;

public class CountingColumnTableView extends DraggableTreeTable implements ValueHolderListener, NodeListener, ActionListener, SelectionListener
{
	/**
	 * Tracker that builds the root tree; it stays null until the constructor has finished its
	 * column scan.
	 */
	private FilteredItemTracker source = null;
	/**
	 * Busy flag; it is true only while valueChanged is inside SelectionManager.select.
	 */
	private boolean selecting = false;
	/**
	 * Index of the progress column, or -1 when no key matches; when several keys match, the last
	 * one is kept.
	 */
	private int renderColumn;
	/**
	 * Cache for getEventSwitchMap, shared by every instance and visible across threads.
	 */
	private static volatile int[] ordinalMap;
	private static final String name;
	private static final String[] strings21;

	static {
		String baseString = "";
		short stringCount = 3;
		String[] result = new String[stringCount];
		int stringIndex = 0;
		char delimiter = 31;
		int offset = -1;

		// When there is encoded text, each chunk is XORed with terminator XOR a value picked by
		// index mod 7; the character after a chunk gives the next chunk's length, and name takes
		// the third entry.
		if (baseString.isEmpty()) { java.util.Arrays.fill(result, ""); strings21 = result; name = strings21[2]; } else while (true)
		{
			// Offset starts at -1, so the first chunk starts at 0; with delimiter 31, it covers
			// indexes 0 to 30.
			++offset;
			String substring = baseString.substring(offset, offset + delimiter);
			char[] chars = substring.toCharArray();
			int charIndex = 0;
			int terminator = 8;

			// the first character is always decoded, even for a single-character chunk
			do
			{
				int rotating;
				switch (charIndex % 7)
				{
					case 0:
						rotating = 126;
						break;
					case 1:
						rotating = 114;
						break;
					case 2:
						rotating = 125;
						break;
					case 3:
						rotating = 117;
						break;
					case 4:
						rotating = 23;
						break;
					case 5:
						rotating = 92;
						break;
					case 6:
					default:
						rotating = 113;
				}

				chars[charIndex] = (char) (chars[charIndex] ^ (terminator ^ rotating));
				++charIndex;
			}
			while (chars.length > charIndex);

			String decoded = (new String(chars)).intern();
			result[stringIndex++] = decoded;
			// Stepping past the chunk lands on its length character; once offset reaches the end,
			// the table and name are published and the loop ends.
			offset += delimiter;
			if (offset < baseString.length())
			{
				delimiter = baseString.charAt(offset);
			}
			else
			{
				strings21 = result;
				name = strings21[2];
				break;
			}
		}

	}

	@Override
	public void setBusy(boolean busy)
	{
		this.selecting = busy;
	}

	@Override
	public boolean isBusy()
	{
		return this.selecting;
	}

	public int getRenderColumn()
	{
		return this.renderColumn;
	}

	public CountingColumnTableView(FilteredItemTracker source, ItemTreeModel treeModel, PropertyStore store, boolean flag, int value, PropertyStore firstStore, PropertyStore secondStore, List<PropertyStore> stores, PropertyStore lastStore)
	{
		super(treeModel, store, flag, value, firstStore, secondStore, stores, lastStore);
		String lookupKey = ModeToolBar.getLookupKey();
		this.renderColumn = -1;
		String[] columnKeys = treeModel.getColumnKeys();
		if (columnKeys != null)
		{
			int index = 0;
			// with a lookup key the first key is read before the bounds check
			boolean checkBounds = lookupKey == null;

			while (!checkBounds || index < columnKeys.length)
			{
				// strings21[1] is the key of the progress column.
				if (columnKeys[index].equals(strings21[1]))
				{
					this.renderColumn = index;
				}

				++index;
				checkBounds = true;
			}
		}

		this.source = source;
		// The renderer is attached only when a column matched; an exception while setting it is
		// logged at debug level and does not stop construction.
		int column = this.getRenderColumn();
		if (column != -1)
		{
			TreeProgressCellRenderer renderer = new TreeProgressCellRenderer(this);

			try
			{
				this.getColumnModel().getColumn(column).setCellRenderer(renderer);
			}
			catch (Exception e)
			{
				Log.LOG.debug(Log.describe(e));
			}
		}

	}

	/**
	 * Applies the table settings of the session: each entry gives the preferred width of the column named by
	 * its key; entries for columns the table does not show are skipped.
	 */
	public void applySettings(PropertyStore settings)
	{
		if (settings == null)
		{
			return;
		}

		// Settings are read by position, for example a key naming a shown column with width 120
		// sets that column's preferred width to 120; a non-String key gives -1, and a width that
		// is not an Integer is skipped.
		for (int i = 0; i < settings.size(); i++)
		{
			Object key = settings.keyAt(i);
			Object width = settings.getValue(key);
			int column = key instanceof String ? this.findColumnIndex((String) key) : -1;
			if (column != -1 && width instanceof Integer)
			{
				this.getColumnModel().getColumn(column).setPreferredWidth((Integer) width);
			}
		}
	}

	@Override
	public void onA(ValueHolder3 ignoredHolder)
	{
		// Structural notices rebuild the tree with reload, while onD and onB only repaint.
		this.reload();
	}

	@Override
	public void onD(ValueHolder3 ignoredHolder)
	{
		if (!this.isBusy())
		{
			this.repaint();
		}

	}

	@Override
	public void onC(ValueHolder3 ignoredHolder)
	{
		this.reload();
	}

	@Override
	public void onE(ValueHolder3 ignoredHolder)
	{
		this.reload();
	}

	@Override
	public void onB(ValueHolder3 ignoredHolder)
	{
		if (!this.isBusy())
		{
			this.repaint();
		}

	}

	@Override
	public void valueChanged(TreeSelectionEvent ignoredEvent)
	{
		// Ignored while busy, so a selection this view pushed out does not come back in.
		if (!this.isBusy())
		{
			Object selected = this.getSelectedValue();
			if (selected instanceof NodeContextMenu)
			{
				NodeContextMenu menu = (NodeContextMenu) selected;
				Layer layer = menu.getNode();
				// busy covers only the SelectionManager.select call for the selected layer.
				this.setBusy(true);
				SelectionManager.getInstance().select(layer);
				this.setBusy(false);
			}

		}
	}

	@Override
	public void keyPressed(KeyEvent ignoredEvent)
	{
	}

	@Override
	public void keyReleased(KeyEvent ignoredEvent)
	{
	}

	@Override
	public void keyTyped(KeyEvent ignoredEvent)
	{
	}

	@Override
	public void actionPerformed(ActionEvent ignoredEvent)
	{
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
		// The superclass handles the press first, so the selected column and value read below
		// already reflect this click.
		super.mousePressed(event);
		if (SwingUtilities.isLeftMouseButton(event))
		{
			int column = this.getSelectedColumn();
			// The last column is excluded, so a click there never counts, even when its header
			// matches.
			if (column > -1 && column < this.getColumnCount() - 1)
			{
				String header = (String) this.getColumnModel().getColumn(column).getHeaderValue();
				// The header is compared with the localized text for strings21[0] and not with the
				// raw key.
				if (header.equals(Messages.get(strings21[0], new Object[0])))
				{
					Object selected = this.getSelectedValue();
					if (selected instanceof NodeContextMenu)
					{
						NodeContextMenu menu = (NodeContextMenu) selected;
						Layer layer = menu.getNode();
						if (layer != null)
						{
							// One click adds one to the count, for example from 3 to 4, stamps the
							// current time, clears the flag and repaints so the row shows the new
							// values.
							layer.setCount(layer.getCount() + 1);
							layer.setTimestamp(new Date(), false);
							layer.setFlagged(false);
							this.repaint();
						}
					}
				}

			}
		}
	}

	@Override
	public void onSelectionChanged(SelectionModel selection)
	{
		EventType state = selection.getState();
		// Map values 1 and 2, that is SELECTION_CHANGED and MULTI_SELECTION, copy the selection
		// into the table; other states are ignored.
		switch (getEventSwitchMap()[state.ordinal()])
		{
			case 1:
			case 2:
				ProjectTreeTable.populateSelection(selection, this, null, null);
				break;
			default:
				break;
		}
	}

	@Override
	protected SceneNode createRootNode()
	{
		// The root tree comes from the tracker, so source must be set before the table builds its
		// root.
		return this.source.buildTree();
	}

	// lazily built map from EventType ordinals to switch cases
	static int[] getEventSwitchMap()
	{
		// A cached map is returned as it is; otherwise a new one is built and stored.
		int[] cached = ordinalMap;
		if (cached != null)
		{
			return cached;
		}
		else
		{
			int[] map = new int[EventType.values().length];

			// Each constant is mapped in its own try, so a constant missing from EventType at run
			// time leaves that slot at 0, which is the default case.
			try
			{
				map[EventType.HOVER_CHANGED.ordinal()] = 4;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			try
			{
				map[EventType.MULTI_SELECTION.ordinal()] = 2;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			try
			{
				map[EventType.MULTI_SELECTION_LIGHT.ordinal()] = 3;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			try
			{
				map[EventType.SELECTION_CHANGED.ordinal()] = 1;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			try
			{
				map[EventType.UNDEFINED.ordinal()] = 6;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			try
			{
				map[EventType.VIEW_CHANGED.ordinal()] = 5;
			}
			catch (NoSuchFieldError ignoredError)
			{
			}

			ordinalMap = map;
			return map;
		}
	}
}
