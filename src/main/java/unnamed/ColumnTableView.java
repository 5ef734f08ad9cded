/*
 * Shows the elements that a Page builds as a tree table and keeps the table in step with the
 * model: adds, removes and clears call reload, while updates and refreshes only repaint. The
 * constructor looks for the column whose key equals strings20[0] and puts a
 * TreeProgressCellRenderer on it. A busy flag is set while valueChanged pushes the selected node
 * to the SelectionManager, and onUpdate, onRefresh and valueChanged do nothing while it is set.
 * Incoming selection changes go through a lazily built map from EventType ordinals, and only
 * SELECTION_CHANGED copies the selection into the table.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

public class ColumnTableView extends DraggableTreeTable implements NodeListener2, NodeListener, ActionListener, SelectionListener
{
	private Page source;
	/**
	 * Busy flag; it is true only while valueChanged is inside SelectionManager.selectObject, so
	 * any notice reaching this view during that call is ignored.
	 */
	private boolean selecting;
	/**
	 * Index of the column that gets the progress renderer, or -1 when no key matches; the scan
	 * does not stop at a match, so the last matching key wins.
	 */
	private int renderColumn;
	/**
	 * Cache for getEventSwitchMap; it is volatile so that another thread sees a finished array,
	 * and building it twice gives the same contents.
	 */
	private static volatile int[] ordinalMap;
	private static final String name;
	private static final String[] strings20;

	static {
		String baseString = "";
		short stringCount = 2;
		String[] result = new String[stringCount];
		int stringIndex = 0;
		char delimiter = 15;
		int offset = -1;

		// When there is encoded text, each chunk's characters are XORed with a key, and the
		// character after a chunk gives the length of the next chunk.
		if (baseString.isEmpty()) { java.util.Arrays.fill(result, ""); strings20 = result; name = strings20[1]; } else while (true) {
			++offset;
			// The first chunk starts at index 0 because offset starts at -1 and is raised first;
			// for example, with delimiter 15 it covers indexes 0 to 14.
			String substring = baseString.substring(offset, offset + delimiter);
			char[] chars = substring.toCharArray();
			int charIndex = 0;
			int terminator = 34;

			// the first character is always decoded, even for a single-character chunk
			do {
				int rotating;
				switch (charIndex % 7) {
					case 0:
						rotating = 42;
						break;
					case 1:
						rotating = 123;
						break;
					case 2:
						rotating = 40;
						break;
					case 3:
						rotating = 55;
						break;
					case 4:
						rotating = 122;
						break;
					case 5:
						rotating = 64;
						break;
					case 6:
					default:
						rotating = 35;
				}

				// The key for each character is terminator XOR the value picked by charIndex mod
				// 7, so the pattern of keys repeats every seven characters.
				chars[charIndex] = (char) (chars[charIndex] ^ (terminator ^ rotating));
				++charIndex;
			} while (chars.length > charIndex);

			String decoded = (new String(chars)).intern();
			result[stringIndex++] = decoded;
			// With offset 0 and delimiter 15, offset becomes 15, and the character at 15 is read
			// as the next length; the ++offset at the top of the loop skips it, so the next chunk
			// starts at 16.
			offset += delimiter;
			if (offset < baseString.length()) {
				delimiter = baseString.charAt(offset);
			} else {
				strings20 = result;
				name = strings20[1];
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

	public ColumnTableView(Page source, ItemTreeModel treeModel, PropertyStore store, boolean flag, int value, PropertyStore firstStore, PropertyStore secondStore, List<PropertyStore> stores, PropertyStore lastStore)
	{
		super(treeModel, store, flag, value, firstStore, secondStore, stores, lastStore);
		String[] names = NameList.names();
		this.source = null;
		this.selecting = false;
		this.renderColumn = -1;
		String[] columnKeys = treeModel.getColumnKeys();
		if (columnKeys != null)
		{
			int index = 0;
			// without names the first key is read before the bounds check
			boolean checkBounds = names != null;

			while (!checkBounds || index < columnKeys.length)
			{
				// strings20[0] is the key of the progress column.
				if (columnKeys[index].equals(strings20[0]))
				{
					this.renderColumn = index;
				}

				++index;
				checkBounds = true;
			}
		}

		this.source = source;
		// The renderer is attached only when a matching column was found; a failure is logged at
		// debug level and construction still finishes.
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
	 * Shows the given data set: the page builds the tree of its elements and the table is reloaded from it.
	 */
	public void setSettings(DataSet dataSet)
	{
		// Without a page, nothing is loaded and the table is only reloaded from its current root.
		if (this.source != null)
		{
			this.source.loadModel(dataSet);
		}
		this.reload();
	}

	@Override
	public void onAdd(PropertyHolder notice)
	{
		this.reload();
	}

	@Override
	public void onUpdate(PropertyHolder notice)
	{
		// Repaints are skipped while busy, because this view is itself pushing a selection out.
		if (!this.isBusy())
		{
			this.repaint();
		}

	}

	@Override
	public void onRemove(PropertyHolder notice)
	{
		this.reload();
	}

	public void onClear(NodeNotice notice)
	{
		this.reload();
	}

	public void onRefresh(NodeNotice notice)
	{
		if (!this.isBusy())
		{
			this.repaint();
		}

	}

	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		if (!this.isBusy())
		{
			Object selected = this.getSelectedValue();
			if (selected instanceof PageNodeView)
			{
				// busy is set just around selectObject, so the selection changes that call causes
				// are not fed back into valueChanged.
				PageNodeView view = (PageNodeView) selected;
				Item2 node = view.getNode();
				this.setBusy(true);
				SelectionManager.getInstance().selectObject(node);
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
	public void onSelectionChanged(SelectionModel selection)
	{
		EventType state = selection.getState();
		// Only map value 1, which is SELECTION_CHANGED, copies the selection into this table;
		// hover, multi-selection, view and undefined states fall to default.
		switch (getEventSwitchMap()[state.ordinal()])
		{
			case 1:
				ProjectTreeTable.populateSelection(selection, this, null, null);
				break;
			default:
				break;
		}
	}

	@Override
	protected SceneNode createRootNode()
	{
		// The table's root tree comes from the page, so this needs source to be set.
		return this.source.createTree();
	}

	// lazily built map from EventType ordinals to switch cases
	static int[] getEventSwitchMap()
	{
		// When the cache is already set, it is returned without a rebuild.
		int[] cached = ordinalMap;
		if (cached != null)
		{
			return cached;
		}
		else
		{
			int[] map = new int[EventType.values().length];

			// Each entry has its own NoSuchFieldError catch, so a constant missing from EventType
			// at run time leaves its slot at 0 and later falls to the default case.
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
