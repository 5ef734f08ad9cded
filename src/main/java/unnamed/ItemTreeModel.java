package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class ItemTreeModel extends DefaultTreeTableModel
	{
	private int[] columnWidths;
	// bumped on every scheduled reload so that stale loads can detect they were superseded
	AtomicInteger generation = new AtomicInteger(0);
	private boolean loading = false;
	private String[] columnNames;
	private String[] columnKeys;
	private SceneNode viewData;
	SceneNode sourceData;
	private final List<MenuProvider> pinnedItems = new CopyOnWriteArrayList<>();
	private final List<MenuProvider> watchedItems = new CopyOnWriteArrayList<>();
	private Filter3 filter = null;
	private static final int[] defaultWidths =
		{250};
	private CompletableFuture<Void>	pendingLoad;
	private Runnable				onLoaded;

	public List<MenuProvider> getWatchedItems()
		{
		return this.watchedItems;
		}

	public String[] getColumnNames()
		{
		return this.columnNames;
		}

	public String[] getColumnKeys()
		{
		return this.columnKeys;
		}

	public Filter3 getFilter()
		{
		return this.filter;
		}

	public boolean isLoading()
		{
		return this.loading;
		}

	public boolean hasPendingLoad()
		{
		return (this.pendingLoad != null) && !this.pendingLoad.isDone();
		}

	public SceneNode getViewData()
		{
		return this.viewData;
		}

	private SceneNode getSourceData()
		{
		return this.sourceData;
		}

	public ItemTreeModel(SceneNode scene, String[] names)
		{
		super
			(
			scene.toTree(StringTables.toNameArray(names)),
			StringTables.parseTypes(names)
			);
		this.columnKeys = StringTables.toNameArray(names);
		this.columnNames = StringTables.toTypeArray(names);
		this.viewData = scene.clone();
		this.sourceData = scene.clone();
		}

	public ItemTreeModel(SceneNode scene, List<String> names, List<String> keys)
		{
		super(ItemTreeModel.buildTree(scene, keys), names);
		this.columnKeys = keys.toArray(new String[keys.size()]);
		this.columnNames = names.toArray(new String[keys.size()]);
		this.viewData = scene.clone();
		this.sourceData = scene.clone();
		}

	public ItemTreeModel(SceneNode scene, SceneNode source, List<String> names, List<String> keys)
		{
		super(ItemTreeModel.buildTree(source, keys), names);
		this.columnKeys = keys.toArray(new String[keys.size()]);
		this.columnNames = names.toArray(new String[keys.size()]);
		this.viewData = source;
		this.sourceData = scene;
		}

	private static TreeTableRowNode buildTree(SceneNode scene, List<String> keys)
		{
		return scene.toTree(keys.toArray(new String[keys.size()]));
		}

	public void pin(MenuProvider item)
		{
		if (!this.pinnedItems.contains(item))
			this.pinnedItems.add(item);
		}

	public void unpin(MenuProvider item)
		{
		if (this.pinnedItems.contains(item))
			this.pinnedItems.remove(item);
		}

	public void watch(MenuProvider item)
		{
		boolean outOfScope = false;

		if (item instanceof ItemNode node)
			if
		(
			(node.getItem() != null) &&
			(
			(node.getItem().getParentId() == ChangeSource.RecycleBin.getId()) ||
			(node.getItem().isDeleted())
			)
			)
			outOfScope = true;

		if ((!this.watchedItems.contains(item)) && !outOfScope)
			this.watchedItems.add(item);
		}

	public void unwatch(MenuProvider item)
		{
		if (this.watchedItems.contains(item))
			this.watchedItems.remove(item);

		MenuProvider resolved = item;

		if
	(
			(item instanceof WrapperNode temp) &&
			(temp.getModel() instanceof DelegatingEntry entry)
	)
			resolved = entry.getTarget();

		List<MenuProvider> recycleBin = new ArrayList<>();

		for (MenuProvider item2 : this.watchedItems)
			if (item2 instanceof ItemNode item3)
				{
				ItemNode parentItem = item3.getParentNode();

				while (parentItem != null)
					{
					if
				(
						(
						(parentItem.getItem() != null) &&
						(parentItem.getItem().getParentId() == ChangeSource.RecycleBin.getId())
						) ||
						(parentItem == resolved)
				)
						{
						recycleBin.add(item3);

						break;
						}

					parentItem = parentItem.getParentNode();
					}
				}

		this.watchedItems.removeAll(recycleBin);
		}

	public void refreshWatched()
		{
		this.removeUnsourced(this.watchedItems);
		}

	public void removeUnsourced(List<MenuProvider> items)
		{
		if (items == null)
			return;

		List<MenuProvider> removing = new ArrayList<>();

		for (MenuProvider item : items)
			{
			Object node = this.sourceData.findByNode(item);

			if (node == null)
				removing.add(item);
			}

		for (MenuProvider item : removing)
			items.remove(item);
		}

	public void applyData(SceneNode scene)
		{
		this.sourceData.clearEntries();
		this.sourceData.clearChildren();

		if (scene.getEntries() != null)
			for (TransferableNode entry2 : scene.getEntries())
				this.sourceData.addEntry(entry2);

		if (scene.getChildren() != null)
			for (SceneNode child : scene.getChildren())
				this.sourceData.addChild(child);

		if (!this.watchedItems.isEmpty())
			{
			List<MenuProvider> removing = new ArrayList<>();

			for (MenuProvider node : this.watchedItems)
				if (scene.findByNode(node) == null)
					removing.add(node);

			for (MenuProvider node : removing)
				this.watchedItems.remove(node);
			}

		if (!this.watchedItems.isEmpty())
			this.watchedItems.removeAll(
				this.watchedItems.stream().filter(item -> ((item instanceof ItemNode node) &&
				((node.getItem() == null) || node.getItem().isDeleted())) ||
				(scene.findByNode(item) == null)
				).toList()
				);

		this.sourceData.countNodes();
		}

	public TreeTableRowNode findNode(MenuProvider item, TreeTableRowNode root)
		{
		if (root == null)
			root = (TreeTableRowNode) this.getRoot();

		MenuProvider rootItem = root.getNodeData().getNode();

		if (item == null)
			if (rootItem == null)
				return root;
		if (rootItem != null)
			if (rootItem.equals(item))
				return root;

		Enumeration iter = root.children();

		while (iter.hasMoreElements())
			{
			TreeTableRowNode child = this.findNode(item, (TreeTableRowNode) iter.nextElement());

			if (child != null)
				return child;
			}

		return null;
		}

	public TreeTableRowNode findParentNode(MenuProvider item, TreeTableRowNode root)
		{
		TreeTableRowNode node = this.findNode(item, root);

		return (TreeTableRowNode) node.getParent();
		}

	public TreeTableRowNode findNodeByKey(String key, Object value, TreeTableRowNode root)
		{
		if (root == null)
			root = (TreeTableRowNode) this.getRoot();

		TransferableNode data = root.getNodeData();

		if (data != null)
			{
			Object value2 = null;

			try
				{
				value2 = data.evaluate(key);
				}
			catch (Exception ex1)
				{
				Log.LOG.error(ex1);
				}

			if ((value2 != null) && (value2.equals(value) || (value2 == value)))
				return root;
			}

		Enumeration iter = root.children();

		while (iter.hasMoreElements())
			{
			TreeTableRowNode child = this.findNodeByKey(key, value, (TreeTableRowNode) iter.nextElement());

			if (child != null)
				return child;
			}

		return null;
		}

	public void insertSubtree(SceneNode scene, TreeTableRowNode parent, int index)
		{
		TransferableNode entry = scene.getEntry();
		List<TransferableNode> entries = scene.getEntries();
		List<SceneNode> children = scene.getChildren();
		TreeTableRowNode root = new TreeTableRowNode(entry, this.getColumnKeys());

		this.insertNodeInto(root, parent, index);

		int i1 = 0;

		if (entries != null)
			for (TransferableNode e2 : entries)
				{
				TreeTableRowNode child = new TreeTableRowNode(e2, this.getColumnKeys());

				this.insertNodeInto(child, root, i1);
				i1++;
				}

		if (children != null)
			for (SceneNode node : children)
				{
				this.insertSubtree(node, root, i1);
				i1++;
				}
		}

	public void moveNode(SceneNode act)
		{
		Log.LOG.debug(messages[1]);

		TreeTableRowNode node = this.findNode(act.getEntry().getNode(), null);

		TreeTableRowNode parent = (TreeTableRowNode) node.getParent();

		this.removeNodeFromParent(node);

		this.insertNodeInto(act.toTree(this.getColumnKeys()), parent, 0);
		}

	private List<TreeTableRowNode> toNodes(List<MenuProvider> items)
		{
		List<TreeTableRowNode> nodes = new ArrayList<>();

		if (CollectionUtil.isEmpty(items))
			return nodes;

		for (MenuProvider item : items)
			{
			TreeTableRowNode node = this.findNode(item, null);

			if (node != null)
				nodes.add(node);
			}

		return nodes;
		}

	private static final boolean verbose = true;
	private static final String[] messages;

	static
		{
		// the message table is stored as length-prefixed parts, each XORed with a run key and a positional mask
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0014';
		int offset = -1;
		int key = 74;
		boolean lastRun = false;

		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
			{
			offset++;

			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int pos = 0;

			do
				{
				int mask;

				switch (pos % 7)
					{
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 101;
						break;
					}

				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
				}
			while (pos < chars.length);

			decoded[count++] = new String(chars).intern();
			offset += partLength;

			if (offset < packedLength)
				{
				partLength = packed.charAt(offset);
				continue;
				}

			if (lastRun)
				break;

			packed = "";
			packedLength = "".length();
			partLength = '\u0003';
			offset = -1;
			key = 3;
			lastRun = true;
			}

		messages = decoded;
		}

	public synchronized void load(SceneNode newData, LoadMode mode, DraggableTreeTable tbl, boolean reuseCurrent)
		{
		long startTime = System.currentTimeMillis();
		List<String> times = new LinkedList<>();
		List<Long> stamps = new LinkedList<>();
		TreeTableRowNode root = (TreeTableRowNode) this.getRoot();
		List<TreeTableRowNode> currentExpand = new ArrayList<>();
		int gen = this.generation.get();

		if (newData == null)
			return;

		int[] columns = new int[tbl.getColumns().size()];
		int col = 0;

		for (TableColumn itc : tbl.getColumns())
			columns[col++] = itc.getPreferredWidth();

		if (columns.length > 0 && columns[0] < 160) // no column when the column definitions (hidden strings) are empty
			{
			columns[0] = 160;
			}

		this.columnWidths = columns;

		TreeTableRowNode newRoot = newData.toTree(this.columnKeys);

		newRoot.setUserObject(root.getUserObject());
		this.setRoot(newRoot);
		SwingUtilities.invokeLater(() -> ItemTreeModel.applyColumnWidths(tbl, columns));
		SwingUtilities.invokeLater(() -> ItemTreeModel.applyRenderers(tbl));

		this.viewData = newData.clone();
		this.viewData.countNodes();

		boolean useExpandedPaths = false;
		List<TreeTableRowNode> extra = null;

		switch (mode)
			{
			case EXPAND_ALL:
				if ((this.sourceData != null) && (this.sourceData.getCachedCount() < ItemTreeModel.maxRows))
					{
					this.expandRecursively(tbl, this.getRoot());
					useExpandedPaths = true;
					}
				else if (this.viewData.getCachedCount() < ItemTreeModel.maxRows)
					for (int row = 0, rowCount = this.viewData.getCachedCount(); row < rowCount; row++)
						tbl.expandRow(row);

				break;
			case APPLY_REFERENCE:
				extra = this.toNodes(this.watchedItems);

				break;
			case APPLY_CURRENT:
				extra = this.toNodes(this.pinnedItems);

				break;
			default:
				tbl.collapseAll();
				useExpandedPaths = true;
				}

		// a newer reload was scheduled meanwhile
		if (gen != this.generation.get())
			return;

		if (!useExpandedPaths && (gen == this.generation.get()))
			{
			if (!CollectionUtil.isEmpty(currentExpand))
				{
				if (extra == null)
					extra = new ArrayList<>();

				extra.addAll(currentExpand);
				}

			if (!CollectionUtil.isEmpty(extra))
				try
					{
					this.expandPaths(extra, tbl);
					}
				catch (Exception ex1)
					{
					Log.LOG.error(ItemTreeModel.messages[3]);
					}
			}

		if (!times.isEmpty())
			{
			long lastTime = startTime;

			for (int i2 = 0; i2 < times.size(); i2++)
				{
				String text = times.get(i2);
				long stamp = stamps.get(i2);

				Log.LOG.debug(ItemTreeModel.messages[8] + text + ItemTreeModel.messages[7] + (stamp - lastTime));
				Log.LOG.debug(ItemTreeModel.messages[6] + (stamp - startTime) + "");
				lastTime = stamp;
				}

			Log.LOG.debug(ItemTreeModel.messages[0]);
			}
		}

	private static final int maxRows = 20000;

	private void expandRecursively(DraggableTreeTable tbl, TreeTableNode node)
		{
		if (node instanceof TreeTableRowNode temp)
			{
			MenuProvider user = temp.getNodeData().getNode();

			if (user instanceof ItemNode node2)
				{
				Item3 userItem = node2.getItem();

				if ((userItem != null) && (userItem.getParentId() == ChangeSource.RecycleBin.getId()))
					return;
				}

			tbl.expandPath(new TreePath(this.getPathToRoot(node)));

			for (int idx = 0, nodeCount = this.getChildCount(node); idx < nodeCount; idx++)
				{
				TreeTableNode childNode = ((TreeTableRowNode) node).getChildAt(idx);
				this.expandRecursively(tbl, childNode);
				}
			}
		}

	private void finishLoad(DraggableTreeTable tbl)
		{
		this.columnWidths = null;

		if (this.onLoaded != null)
			SwingUtilities.invokeLater(this.onLoaded);

		SwingUtilities.invokeLater(() -> tbl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)));
		}

	private static void applyColumnWidths(DraggableTreeTable tbl, int[] columns)
		{
		if (columns == null)
			columns = ItemTreeModel.defaultWidths;

		if (columns == null)
			return;

		List<TableColumn> itcs = ((TableColumnModelExt) tbl.getColumnModel()).getColumns(true);

		for (int ic = 0; ic < itcs.size(); ic++)
			{
			TableColumnExt itc = (TableColumnExt) itcs.get(ic);

			if ((itc == null) || !itc.isVisible())
				continue;

			int preferredWidth = (ic < columns.length) ? columns[ic] : 75;

			itc.setPreferredWidth(preferredWidth);
			}
		}

	private static void applyRenderers(DraggableTreeTable tbl)
		{
		TableColumnModelExt colModel = (TableColumnModelExt) tbl.getColumnModel();
		PropertyStore colRenderers = tbl.getColumnRenderers();

		for (Map.Entry<Object, Object> renEntry : colRenderers.entrySet())
			{
			Integer modelIndex = (Integer) renEntry.getKey();
			DefaultTableCellRenderer ren = (DefaultTableCellRenderer) renEntry.getValue();

			if ((ren == null) || (modelIndex >= colModel.getColumnCount()))
				continue;

			try
				{
				TableColumn tc = colModel.getColumn(modelIndex);

				if (tc != null)
					tc.setCellRenderer(ren);
				}
			catch (Exception ex)
				{
				Log.LOG.error
				(
					ItemTreeModel.messages[2] + colRenderers.getAttribute(modelIndex) + "\n" + Log.stackTrace(ex)
				);
				}
			}
		}

	private void expandPaths(List<TreeTableRowNode> list, DraggableTreeTable tbl)
		{
		for (TreeTableRowNode node : list)
			if (node != null)
				{
				TreeTableNode[] path = null;

				try
					{
					path = this.getPathToRoot(node);
					}
				catch (Exception ex)
					{
					Log.LOG.error(ItemTreeModel.messages[5]);
					}

				if (path != null)
					tbl.expandPath(new TreePath(path));
				}
		}

	@Deprecated
	public void loadFiltered(Filter3 filter3, DraggableTreeTable tbl, boolean current, boolean expand)
		{
		this.loadInternal(filter3, tbl, null, current, expand, null);
		}

	public void loadFilteredThen(Filter3 filter3, DraggableTreeTable tbl, boolean current, boolean expand,
			Runnable then)
		{

		this.loadInternal(filter3, tbl, null, current, expand, then);
		}

	private void loadInternal(Filter3 filter3, DraggableTreeTable tbl, LoadMode mode, boolean current, boolean expand,
			Runnable then)
		{

		if (mode == null)
			{
			mode = (filter3 == null) ? LoadMode.APPLY_REFERENCE : LoadMode.EXPAND_ALL;
			}

		this.filter = filter3;
		this.onLoaded = then;

		tbl.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		this.loading = (filter3 != null);

		if ((this.pendingLoad != null) && !this.pendingLoad.isDone())
			{
			this.pendingLoad.cancel(true);
			}

		this.pendingLoad =
			new AsyncLoader
				(this, this.sourceData, filter3, mode, tbl, expand, current)
					.exceptionally(x -> null)
					.thenAcceptAsync(this::scheduleReload);
		}

	public synchronized void scheduleReload(NodeContext ctx)
		{
		int runGen = this.generation.get();

		if ((ctx != null) && (ctx.getDepth() != runGen))
			return;

		int gen = this.generation.incrementAndGet();

		PickDispatcher.scheduleTimedTask
			(
			() ->
			{
			int currentGen = this.generation.get();

			if ((gen != currentGen) || (ctx == null))
				return;

			LoadMode mode = ctx.getModel();

			if (mode == null)
				mode = (this.filter == null) ? LoadMode.APPLY_CURRENT : LoadMode.EXPAND_ALL;

			LoadMode mode2 = mode;

			this.pendingLoad = null;

			SceneNode data =
				(ctx.node != null) ? ctx.node : this.getSourceData();

			this.load(data, mode2, ctx.getTree(), ctx.isSelected());

			if ((gen == currentGen) && (ctx != null))
				this.finishLoad(ctx.getTree());
			},
			1000000L, 1000L
			);
		}

	public void reload(DraggableTreeTable tbl, boolean expand)
		{
		this.loadInternal(null, tbl, LoadMode.APPLY_REFERENCE, expand, true, null);
		}

	private boolean isUnderRoot(Object node2)
		{
		boolean underRoot = false;

		for (TreeTableNode node = (node2 instanceof TreeTableNode) ? (TreeTableNode) node2 :
				null; !underRoot && (node != null); node = node.getParent())
			underRoot = node == this.root;

		return underRoot;
		}

	@Override
	public Object getValueAt(Object node, int column)
		{
		if (!this.isUnderRoot(node))
			return null;

		try
			{
			return super.getValueAt(node, column);
			}
		catch (IllegalArgumentException ex)
			{
			Log.LOG.error(ex);
			}
		return null;
		}

	public void addChildren(ArrayList<TransferableNode> children, TreeTableRowNode parentNode)
		{
		if (children != null)
			for (TransferableNode child : children)
				{
				TreeTableRowNode childNode = new TreeTableRowNode(child, this.columnKeys);

				parentNode.add(childNode);
				}
		}

	public SceneNode filterTree(SceneNode tree, Filter3 filter3, TreeSelectionModel selected, boolean selection)
		{
		TransferableNode node = tree.getEntry();
		boolean keepMe = false;
		SceneNode newTree = new SceneNode();

		newTree.setEntry(node);

		if (tree.getEntries() != null)
			for (TransferableNode child2 : tree.getEntries())
				if (child2.accepts(filter3))
					{
					keepMe = true;
					newTree.addEntry(child2);
					}

		if (tree.getChildren() != null)
			for (SceneNode child : tree.getChildren())
				{
				SceneNode newChild =
					this.filterTree(child, filter3, selected, selection);

				if (newChild != null)
					{
					keepMe = true;
					newTree.addChild(newChild);
					}
				}

		if (keepMe)
			return newTree;

		boolean accept = node.accepts(filter3);

		if (!accept)
			return null;

		if (selection)
			{
			newTree = this.copyTree(tree);
			}

		return newTree;
		}

	public SceneNode copyTree(SceneNode tree)
		{
		TransferableNode node = tree.getEntry();
		SceneNode newTree = new SceneNode();

		newTree.setEntry(node);

		if (tree.getEntries() != null)
			for (TransferableNode child2 : tree.getEntries())
				newTree.addEntry(child2);

		if (tree.getChildren() != null)
			for (SceneNode child : tree.getChildren())
				{
				SceneNode newChild = this.copyTree(child);

				if (newChild != null)
					newTree.addChild(newChild);
				}

		return newTree;
		}

	public String toText(boolean trim)
		{
		if (this.viewData == null)
			return ItemTreeModel.messages[4];

		List<String> rows = new ArrayList<>();

		this.viewData.dump(rows, trim, 0);

		return String.join("\n", rows);
		}

	@Override
	public boolean isLeaf(Object object)
		{
		if (object instanceof TreeTableRowNode row)
			return row.isLeaf();

		return super.isLeaf(object);
		}

	@Override
	public Object getChild(Object object, int index)
		{
		if (object instanceof TreeTableRowNode row)
			return row.getChildAt(index);

		return super.getChild(object, index);
		}

	@Override
	public int getChildCount(Object object)
		{
		if (object instanceof TreeTableRowNode row)
			return row.getChildCount();

		return super.getChildCount(object);
		}

	@Override
	public boolean isCellEditable(Object node, int column)
		{
		if (node instanceof TreeTableRowNode temp)
			return temp.isEditable(column);

		return super.isCellEditable(node, column);
		}

	public TreeTableNode[] getPathToRoot(TreeTableNode node)
		{
		List<TreeTableNode> path = new ArrayList<>();
		TreeTableNode color = node;

		for (; (color != null) && (color != this.root); color = color.getParent())
			path.add(0, color);

		if (color == this.root)
			path.add(0, color);

		return path.toArray(new TreeTableNode[0]);
		}

}
