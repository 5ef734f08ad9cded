/*
 * Shows a MenuModel's tree in a tree table and registers itself with the model, which triggers a
 * reload on each update. Selecting a MenuItem in the table sends its node's element to the
 * SelectionManager, with a busy flag set around that call. When a SELECTION_CHANGED event arrives,
 * the matching menu items are collected, links first and then nodes, and selected in the table.
 * The title, tooltip and sixteen-pixel icon come from strings19 entries and name.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

public class SelectionTreeView extends DraggableTreeTable implements GroupListener, NodeListener, ActionListener, SelectionListener
{
	/**
	 * Menu model that builds the root tree; it must not be null, since the constructor registers
	 * this view on it at once.
	 */
	private MenuModel model = null;
	/**
	 * Set only while valueChanged is pushing an element to the SelectionManager.
	 */
	private boolean selecting = false;
	private static final String name;
	private static final String[] strings19;

	static {
		String baseString = "";
		short stringCount = 4;
		String[] result = new String[stringCount];
		int stringIndex = 0;
		char delimiter = 15;
		int offset = -1;
		int seed = 110;
		boolean secondBlock = false;

		// Encoded text is read as two blocks, and each block uses its own seed in the
		// per-character XOR key.
		if (baseString.isEmpty()) {
			java.util.Arrays.fill(result, "");
			strings19 = result;
			name = strings19[0];
		} else while (true) {
			++offset;
			String substring = baseString.substring(offset, offset + delimiter);
			char[] chars = substring.toCharArray();
			int charIndex = 0;

			// the first character is always decoded, even for a single-character chunk
			do {
				int seedOffset;
				switch (charIndex % 7) {
					case 0:
						seedOffset = 10;
						break;
					case 1:
						seedOffset = 58;
						break;
					case 2:
						seedOffset = 50;
						break;
					case 3:
						seedOffset = 45;
						break;
					case 4:
						seedOffset = 117;
						break;
					case 5:
						seedOffset = 89;
						break;
					case 6:
					default:
						seedOffset = 38;
				}

				// The key for each character is seed XOR the value picked by charIndex mod 7, so a
				// chunk decodes differently in each block.
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ seedOffset));
				++charIndex;
			} while (chars.length > charIndex);

			String decoded = (new String(chars)).intern();
			result[stringIndex++] = decoded;
			offset += delimiter;
			// The character after a chunk gives the next chunk's length; when the first block
			// ends, the second is started, and the end of the second publishes the table.
			if (offset < baseString.length()) {
				delimiter = baseString.charAt(offset);
			} else if (secondBlock) {
				strings19 = result;
				name = strings19[0];
				break;
			} else {
				// switch to the second encoded block, which uses its own seed
				baseString = "";
				delimiter = 28;
				offset = -1;
				seed = 19;
				secondBlock = true;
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

	public SelectionTreeView(MenuModel model, ItemTreeModel treeModel, PropertyStore store, boolean flag, int value, PropertyStore firstStore, PropertyStore secondStore, List<PropertyStore> stores, PropertyStore lastStore)
	{
		super(treeModel, store, flag, value, firstStore, secondStore, stores, lastStore);
		this.model = model;
		// Registration comes after the field is set, because update notices call reload, which
		// builds from this model.
		this.model.addListener(this);
	}

	@Override
	protected SceneNode createRootNode()
	{
		return this.model.buildTree();
	}

	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		// This handler does not check the busy flag, so it runs even while a selection is being
		// pushed out.
		Object selected = this.getSelectedValue();
		if (selected instanceof MenuItem)
		{
			MenuItem item = (MenuItem) selected;
			ObfuscationConfig node = item.getNode();
			this.setBusy(true);
			// A menu item whose node has no element leaves the global selection unchanged.
			if (node.getElement() != null)
			{
				SelectionManager.getInstance().select(node.getElement());
			}

			this.setBusy(false);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Logs strings19[1] at debug level; the action does nothing else.
		Log.LOG.debug(strings19[1]);
	}

	@Override
	public void onSelectionChanged(SelectionModel selection)
	{
		// the state flag decides whether the first element is read before the hasNext check
		boolean checkFirst = ObfuscationConfig.getStateValue() != 0;
		EventType state = selection.getState();
		// Only SELECTION_CHANGED is handled, so multi-selection and hover states leave the table
		// as it is.
		if (state == EventType.SELECTION_CHANGED)
		{
			Collection nodes = selection.getNodeSet();
			Collection links = selection.getLinkSet();
			List items = new ArrayList();
			// Links are added before nodes, so linked items come first in the list; entries that
			// findItem does not resolve are dropped.
			if (!CollectionUtil.isEmpty(links))
			{
				Iterator linkIterator = links.iterator();
				boolean checkNext = checkFirst;

				while (!checkNext || linkIterator.hasNext())
				{
					Item3 link = (Item3) linkIterator.next();
					MenuItem item = this.model.findItem(link);
					if (item != null)
					{
						items.add(item);
					}

					checkNext = true;
				}
			}

			if (!CollectionUtil.isEmpty(nodes))
			{
				Iterator nodeIterator = nodes.iterator();
				boolean checkNext = checkFirst;

				while (!checkNext || nodeIterator.hasNext())
				{
					Item2 node = (Item2) nodeIterator.next();
					MenuItem item = this.model.findItem(node);
					if (item != null)
					{
						items.add(item);
					}

					checkNext = true;
				}
			}

			// The collected list goes to selectItems even when it is empty.
			this.selectItems(items, null);
		}

	}

	public String getTitle()
	{
		return Messages.get(strings19[2], new Object[0]);
	}

	public javax.swing.Icon getIcon()
	{
		// The icon is looked up by name at sixteen pixels.
		return IconLoader.getSizedIcon(name, 16);
	}

	public String getTooltip()
	{
		return Messages.get(strings19[3], new Object[0]);
	}

	@Override
	public void onUpdate(Collection2 update)
	{
		this.reload();
	}
}
