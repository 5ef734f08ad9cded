/*
 * Shows the project panel as a draggable tree table and keeps it in step with the application.
 * Option, graph and selection events arrive through the listener methods and end in a deferred
 * repaint or a full reload. Row selections made here are pushed out to SelectionManager. A busy
 * flag is set during moves and selection pushes, and the handlers return early while it is set, so
 * events this table causes are not fed back into it. Drops either import external files or move
 * dragged items under an ItemNode after permission checks. Mouse and key input is ignored while
 * the controller reports that it is resetting.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Project panel view implemented by extending the 'draggable tree table' class.
 */
public class ProjectTreeTable extends DraggableTreeTable implements OptionsListener, NodeListener,
		ActionListener, GraphListener, SelectionListener
{
	/**
	 * Filled in the static block from fixed positions of the decoded string table, as are the
	 * other label arrays below.
	 */
	public final static String[] menuLabels;

	public final static String firstLabel;
	public final static String secondLabel;

	public final static String[] groupLabels;

	public final static String[] nodeLabels;

	/**
	 * Used to check whether the application is resetting and to register for application state
	 * changes.
	 */
	private AppContext controller2 = null;
	/**
	 * Snapshot of the selected rows, taken at the end of each mouse release. While it is null, a
	 * control or shift click acts as a plain single-row select.
	 */
	int[] selectedRows = null;

	/**
	 * Decoded strings used as labels, log messages, action commands and property keys; code reads
	 * them by fixed index.
	 */
	private static final String[] i18;

	// decodes the string table of this class
	static {
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 624;
		int offset = -1;
		int key = 74;
		boolean lastBlock = false;
		// When data is not empty, each pass starts one past offset and takes partLength chars as a
		// block, so every block after the first is preceded by one char that holds its length.
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles through seven values by the char's position in the block and is
				// XORed with the key before being applied to that char.
				switch (pos % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 110;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Each block becomes one table entry, in order, and is interned.
			decoded[count++] = new String(chars).intern();
			// The char just past the block gives the next block's length; the offset++ at the top
			// of the loop then skips that length char.
			if ((offset += partLength) < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			// When the first data string is used up, a second pass runs over another string with
			// its own first length and key; running out of that one ends the loop.
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 5;
			offset = -1;
			key = 51;
		}
		i18 = decoded;
		secondLabel = i18[0];
		firstLabel = i18[1];
		menuLabels = new String[] {
				i18[5], i18[20], i18[7], i18[16],
		};
		groupLabels = new String[] {
				i18[14], i18[8], i18[2], i18[9],
		};
		nodeLabels = new String[] {
				i18[18], i18[12],
		};
	}

	public ProjectTreeTable(AppContext controller,
	                        ItemTreeModel model,
	                        PropertyStore metaAtts,
	                        boolean forceReset,
	                        int mode,
	                        PropertyStore globalFilters,
	                        PropertyStore groupFilters,
	                        ArrayList<PropertyStore> groupRefs,
	                        PropertyStore nodeRefs) {

		super(model, metaAtts, forceReset, mode, globalFilters, groupFilters, groupRefs, nodeRefs);
		this.controller2 = controller;
		// Every application state change goes through updateEnabled, which disables or reloads the
		// table.
		this.controller2.getStateNotifier().listenForAppState(() -> this.updateEnabled());

		// Selecting a row programmatically does not expand its ancestors.
		setExpandsSelectedPaths(false);
	}

	@Override
	public boolean canDrag() {
		// One locked Item2 in the selection, or one ItemNode whose project is read-only or lacks
		// permission 1, blocks the whole drag.
		if (!super.canDrag()) {
			return false;
		}

		List<TreeTableRowNode> selNodes = getSelectedNodes();
		if (CollectionUtil.isEmpty(selNodes)) {
			return false;
		}

		for (TreeTableRowNode uiNode : selNodes) {
			MenuProvider delNode = itemOf(uiNode);
			if (delNode instanceof Item2) {
				Item2 fol = (Item2) delNode;
				if (fol.isLocked()) {
					return false;
				}
			} else if (delNode instanceof ItemNode) {
				ItemNode nr = (ItemNode) delNode;
				Item3 g = nr.getProject();
				if (g.isReadOnly() || !g.hasPermission(1))
					return false;
			}
		}
		return true;
	}

	/**
	 * Overrides parent's 'drop' implementation to handle files as first priority.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			//First check if were dropping a file. If not, do transferable drop.
			Transferable tr = dtde.getTransferable();
			List<File> files = new ArrayList<File>();

			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);

				for (Object item : fileList) {
					if (item instanceof File) {
						File file = (File) item;
						files.add(file);
					}
				}
				if (!CollectionUtil.isEmpty(files))
					importFiles(files);
				return;
			} else {
				//We're not dropping any files, use the super class 'drop' method
				super.drop(dtde);

			}
		} catch (Exception e) {
			// Any failure, in the file branch or the inherited drop, rejects the drop and logs it.
			dtde.rejectDrop();
			Log.LOG.error(Log.format(e));
			return;
		}
	}

	private void importFiles(List<File> files) {
		AppContext.getImporter().importFiles(files);

	}

	@Override
	protected boolean canDropOn(DropTargetDropEvent dtde,
	                            @TypeUseAnnotation TreePath dropPath,
	                            @TypeUseAnnotation List<TreeTableRowNode> dragNodes) {

		// An empty drag, or a drop onto one of the dragged rows, is refused. Only ItemNode targets
		// go on to moveItems.
		if (dragNodes.size() == 0 || dragNodes.contains(dropPath.getLastPathComponent()))
			return false;

		Object dropNode1 = itemOf(dropPath);
		if (dropNode1 instanceof ItemNode) {
			return moveItems(toValues(dragNodes),
					(ItemNode) dropNode1);
		}

		return false;
	}

	// move the dragged entries under the drop node
	protected boolean moveItems(@TypeUseAnnotation List<MenuProvider> dragNodes,
	                            @TypeUseAnnotation ItemNode dropNode) {
		// The first pass checks every dragged item before anything moves, so a refused drop
		// changes nothing. An Item2 needs permission 8 on the drop node's project. An ItemNode
		// needs permission 4 only when it shares the drop node's data root.
		boolean canDrop = true;

		for (MenuProvider delNode : dragNodes) {
			if (delNode instanceof Item2) {
				if (!dropNode.getProject().hasPermission(8)) {
					canDrop = false;
					break;
				}
			} else if (delNode instanceof ItemNode) {
				ItemNode delNode2 = (ItemNode) delNode;
				// moving inside the same root needs permission 4 on the drop node's project
				if (delNode2.getDataRoot() == dropNode.getDataRoot() && !dropNode.getProject().hasPermission(4)) {
					canDrop = false;
					break;
				}
			}
		}

		if (!canDrop) {
			return false;
		}

		// The busy flag makes this table's event handlers skip the repaints and reloads that each
		// move would otherwise trigger.
		setBusy(true); // disable repaints

		for (MenuProvider nin : dragNodes) {
			if (nin instanceof Item2) {
				Item2 nind = (Item2) nin;
				if (dropNode.getProject().hasPermission(8)) {
					DataSet.moveGroup(nind, dropNode);
				}
			} else if (nin instanceof ItemNode) {
				ItemNode oin1 = (ItemNode) nin;
				// ItemNodes from another data root are transferred into the drop node. Those from
				// the same root are moved through the drop node's container.
				if (oin1.getDataRoot() != dropNode.getDataRoot()) {
					DataSet.transferItem(oin1, dropNode, true, null, true, null);
				} else {
					dropNode.getContainer().moveNode(oin1, dropNode, false);
				}
			}
		}

		setBusy(false); // enable repaints

		return true;
	}

	@Override
	public void onOptionsChanged(Options3 event) {
		try {
			// Light changes only repaint. Item and structure changes reload. Group changes pick a
			// repaint or a reload through the helpers below, each of which does nothing while
			// busy.
			switch (event.getSource()) {
				case ITEM_MODIFIED:
				case GROUP_ACTIVE_MODIFIED:
				case GROUP_COLOR_MODIFIED:
				case METADATA_SET_MODIFIED:
				case GROUP_MODIFIED_LIGHT:
					repaintLater();
					break;
				case ITEM_ADDED:
				case ITEM_REMOVED:
				case ITEM_MOVED: {
					refreshIfItemChanged(event);
					break;
				}
				case STRUCTURE_MODIFIED:
				case STRUCTURE_RESET:
				case GROUP_REMOVED:
					refreshOnEvent(event);
					break;
				case GROUPS_MODIFIED:
					refreshIfListChanged(event);
					break;
				case GROUP_ADDED: {
					refreshAndSelect(event);
					break;
				}
				case GROUPS_REMOVED: {
					refreshIfGroupsChanged(event);
					break;
				}
				case GROUP_MODIFIED: {
					repaintOrRefresh(event);
					break;
				}
				default:
					break;
			}
		} catch (Exception ex) {
			// Exceptions are logged and not rethrown.
			Log.LOG.error(i18[4]);
			Log.LOG.error(Log.format(ex));
		}
	}

	protected void repaintLater() {
		// prevent repaints while updating
		if (isBusy()) return;

		// The repaint is queued on the Swing event thread rather than run inside the event
		// callback.
		SwingUtilities.invokeLater(this::repaint);
	}

	protected void refreshOnEvent(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		// Events without an owner are ignored.
		if (event.getOwner() == null) {
			return;
		}

		this.reload();
	}

	protected void repaintOrRefresh(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		if (event.getOwner() == null) {
			return;
		}

		// An enabled event only needs a repaint; anything else rebuilds the tree with a reload.
		if (event.isEnabled()) {
			SwingUtilities.invokeLater(this::repaint);
		} else {
			this.reload();
		}
	}

	protected void refreshIfListChanged(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		List<?> items = event.getItems();

		// Nothing happens when the event carries no items.
		if (CollectionUtil.isEmpty(items)) {
			return;
		}

		if (event.isEnabled()) {
			SwingUtilities.invokeLater(this::repaint);
		} else {
			this.reload();
		}
	}

	protected void refreshIfGroupsChanged(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		List<?> okrs = event.getItems();
		List<?> onrs = event.getNodes();

		// Reloads when either the item list or the node list is non-empty.
		if (CollectionUtil.isEmpty(okrs) && CollectionUtil.isEmpty(onrs)) {
			return;
		}

		this.reload();
	}

	// reload the table, then select the project of the event's owner
	protected void refreshAndSelect(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		ItemNode node = event.getOwner();
		if (node == null) return;

		try {
			// The reload comes first so the project's row exists before it is selected. A failure
			// here is logged only at debug level.
			this.reload();
			SelectionManager.getInstance().selectObject(node.getProject());
		} catch (Exception e) {
			Log.LOG.debug(Log.format(e));
		}
	}

	protected void repaintLaterAgain() {
		// prevent repaints while updating
		if (isBusy()) return;

		// Same deferred repaint as repaintLater.
		SwingUtilities.invokeLater(this::repaint);
	}

	// refresh the table if the event has a root
	protected void refreshIfItemChanged(Options3 event) {
		// prevent repaints while updating
		if (isBusy()) return;

		Object root = event.getRoot();
		if (root == null) return;

		this.reload();
	}

	/**
	 * Reveals a node and the nodes beneath it in the table
	 */

	public void revealNode(ItemNode itemNode) {
		ItemTreeModel model = this.getTreeTableModel2();
		// findNode may return null when the item has no row. Descendants are still revealed, but
		// this node is not collapsed or scrolled.
		TreeTableRowNode node = model.findNode(itemNode, null);

		//reveal contained nodes beyond the top level
		revealNodesRecursively(itemNode);

		//collapse the node and scroll it into view
		if (node != null) {
			TreeTableNode[] nodes = model.getPathToRoot(node);
			TreePath tp = new TreePath(nodes);
			// Collapsing hides the node's children, and scrolling then brings the row itself into
			// view. The cell scroll uses the current selected row, not this node.
			this.collapsePath(tp);
			this.scrollPathToVisible(tp);
			this.scrollCellToVisible(this.getSelectedRow(), 0);
		}
	}

	/**
	 * Reveal all nodes that exist under an item node
	 */
	public void revealNodesRecursively(ItemNode<?> itemNode) {
		if (itemNode.getChildren() == null)
			return;

		// Depth first: every child's subtree is handled before the child, so the deepest paths are
		// collapsed and scrolled before their parents.
		for (ItemNode<?> child : itemNode.getChildren()) {
			//reveal child and its children recursively
			revealNodesRecursively(child);

			//collapse the child and scroll it into view
			ItemTreeModel model = getTreeTableModel2();
			TreeTableRowNode node2 = model.findNode(child, null);
			if (node2 != null) {
				TreeTableNode[] nodes2 = model.getPathToRoot(node2);
				TreePath tp2 = new TreePath(nodes2);
				this.collapsePath(tp2);
				this.scrollPathToVisible(tp2);
				this.scrollCellToVisible(this.getSelectedRow(), 0);
			}
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// prevent unnecessary events
		if (isBusy()) return;

		List<TreeTableRowNode> nodes = getSelectedNodes();
		// Several rows send their groups as one list. A single row sends its item. An empty
		// selection does nothing.
		if (nodes.size() > 1) {
			SelectionManager.getInstance().setSelectionGroupFromList(getSelectedGroups(), false, this);
		} else if (nodes.size() == 1) {
			MenuProvider object = itemOf(nodes.get(0));
			if (object == null) return;

			// prevent repaints while updating
			// this also prevents further selections
			setBusy(true);
			SelectionManager.getInstance().selectFromEvent(object);
			// enable repaint events
			setBusy(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// get the action command
		String commandLine = e.getActionCommand();

		// Opens an input dialog prefilled with a label plus the next project number; with 3
		// projects the suffix is "4".
		if (i18[11].equals(commandLine)) {
			AppContext3 project = SelectionManager.getActiveContext();
			int nextProjectNumber = project.getProjectTree().getProjectCount() + 1;
			InputDialog rename = new InputDialog(this, null,
					i18[15], 100, 0,
					i18[17] + String.valueOf(nextProjectNumber), 20, 300, 20, true);
			rename.setVisible(true);
		}
	}

	@Override
	protected RichTreeCellRenderer createCellRenderer(PropertyStore filters, PropertyStore metaAtts,
	                                          String actionIcon, String actionColumn, List<String> icons) {

		RichTreeCellRenderer cellRenderer = null;

		// decorated cells
		if (i18[10].equalsIgnoreCase(actionIcon)) {
			ImageIcon icon = null;
			if (metaAtts != null) {
				icon = IconLoader.load("",
						metaAtts.getString((Object) i18[19],
								i18[6]), 16);
			}
			cellRenderer = new DecoratedCellRenderer(this, filters, icons, actionColumn, icon, 500);
		}
		// rich node class
		else {
			cellRenderer = new RichTreeCellRenderer(this, filters, icons, actionColumn, 500);
		}
		return cellRenderer;
	}

	@Override
	protected SceneNode createRootNode() {
		AppContext3 appContext = AppContext3.getInstance();
		// Returns null when there is no application context instance.
		if (appContext == null) return null;
		return appContext.findStructure(StructureType.GROUP_STRUCTURE);
	}


	@Override
	protected MenuProvider getDefaultSelection() {
		MenuProvider manSelection = null;
		// A group selection takes precedence over the project selection. For example, a project
		// selected together with a plain Item2 group yields that group. A group whose tree node is
		// a project yields that project's top group at once. With no selections the result is
		// null.
		Item2 groupSelection = SelectionManager.getGroupSelection();

		//if there is a project selection, this will return its top group if selected
		Item3 projectSelection = SelectionManager.getProjectSelection();
		//set manSelection to the project selection if there is one
		if (projectSelection != null) {
			manSelection = projectSelection.getTopGroup();
		}

		if (groupSelection != null) {

			//see if the group selection represents a project node
			AbstractTreeNode groupAsNode = groupSelection.getTreeNode();
			if (groupAsNode instanceof Item3) {
				Item3 groupAsProject = (Item3) groupAsNode;
				//set manSelection to the return group as project
				manSelection = groupAsProject.getTopGroup();
				return manSelection;
			}
			//a node that is a group is returned itself
			if (groupAsNode instanceof Item2) {
				manSelection = (Item2) groupAsNode;
			}
		}
		return manSelection;
	}

	@Override
	public void onNodeAdded(Event2 event) {
	}

	@Override
	public void onNodeRemoved(Event2 event) {
	}

	@Override
	public void onEdgeAdded(PropertyHolder event) {
	}

	@Override
	public void onGroupChanged(GroupEvent event) {
		// Any group change rebuilds the whole tree.
		this.reload();
	}

	@Override
	public void onEdgeRemoved(PropertyHolder event) {
		// Removing an edge only revalidates and repaints; the model is not reloaded.
		revalidate();
		repaint();
	}

	@Override
	public void onEdgeUpdated(PropertyHolder event) {
		PropertyStore filters = event.getProperties();
		// The properties carry a list of affected contexts and an updated flag, and nothing
		// happens unless both are present.
		ArrayList<?> listNodes = (ArrayList<?>) filters.getValue(i18[3]);
		boolean updated = filters.getBoolean(i18[13], false);
		// watch the active context's top group again, then clear the selection and refresh
		if (updated && !CollectionUtil.isEmpty(listNodes)) {
			AppContext3 selection = SelectionManager.getActiveContext();
			// The current project's top group is watched again only when the active context is
			// among the affected ones. The selection is then cleared, using a typed null to choose
			// the overload, and the tree reloads.
			if (listNodes.contains(selection)) {
				getTreeTableModel2().watch(
						selection.getProjectTree().getCurrentProject(true).getTopGroup());
			}
			SelectionManager.getInstance().selectObject((Document2) null);
			reload();
		}
	}

	@Override
	public void onSelectionChanged(SelectionModel changes) {
		EventType type = changes.getState();

		// Only multi-selection and selection-changed events are mirrored into the table; all other
		// types are ignored.
		switch (type) {
			case MULTI_SELECTION:
			case SELECTION_CHANGED: {
				populateSelection(changes, this, null, null);
				break;
			}
			default:
				break;
		}
	}

	public static void populateSelection(SelectionModel ies, DraggableTreeTable outliner,
	                                     List<Integer> groups, String groupId) {
		// Works on any DraggableTreeTable. It returns with no effect when the table or model is
		// null.
		if (outliner == null || ies == null)
			return;

		Collection<Item2> nodes = ies.getNodeSet();
		Collection<Item3> edges = ies.getLinkSet();
		List<MenuProvider> nodeList = null;

		// build edge selections
		if (!CollectionUtil.isEmpty(edges)) {
			// Each selected link contributes its top group before any node is added.
			if (nodeList == null) {
				nodeList = new ArrayList<MenuProvider>();
			}
			for (Item3 it : edges) {
				nodeList.add(it.getTopGroup()); // add group version
			}
		}
		// build node selections
		if (!CollectionUtil.isEmpty(nodes)) {
			if (nodeList == null) {
				nodeList = new ArrayList<MenuProvider>();
			}
			// A non-empty groups list filters the nodes by group id; for example, groups [2] keeps
			// only nodes whose getGroupId is 2. When both sets are empty, nodeList stays null and
			// is still passed to selectItems.
			if (CollectionUtil.isEmpty(groups)) {
				nodeList.addAll(nodes);
			} else {
				for (Item2 sn : nodes) {
					if (groups.contains(sn.getGroupId())) {
						nodeList.add(sn);
					}
				}
			}
		}
		outliner.selectItems(nodeList, groupId);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		//Prevent events from being passed through when model is resetting
		if (controller2.isResetting()) {

			return;
		}

		super.mousePressed(me);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		//Prevent events from being passed through when model is resetting
		if (controller2.isResetting()) {
			return;
		}

		Point p = me.getPoint();
		if (p != null && me.getButton() == MouseEvent.BUTTON1) {
			int row = rowAtPoint(p);
			// Left button only. A plain click, or one with no snapshot, selects just that row. A
			// control or shift click toggles the row against the snapshot: with {1, 3} selected,
			// row 3 is removed and row 5 is added.
			if (!(me.isControlDown() || me.isShiftDown()) || selectedRows == null) {
				if (row >= 0) {
					setRowSelectionInterval(row, row);
				}
			} else {
				boolean isSelected = false;
				for (int rs : selectedRows) {
					if (rs == row) {
						isSelected = true;
						removeRowSelectionInterval(row, row);
						break;
					}
				}
				if (!isSelected) {
					addRowSelectionInterval(row, row);
				}
				// The snapshot is refreshed so the next modified click toggles against the current
				// state.
				selectedRows = getSelectedRows();
				return;
			}
		}
		selectedRows = getSelectedRows();
	}

	/**
	 * Expands or collapses the selected row with the right and left arrow keys.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		//Prevent events from being passed through when model is resetting
		if (controller2.isResetting()) {
			return;
		}

		//check for null selected cell
		Object firstSelection = getSelectedValue();
		if (firstSelection == null) {
			return;
		}

		// Right arrow expands and left arrow collapses the selected row's path; other keys are
		// ignored.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_RIGHT: {
				this.expandPath(this.getPathForRow(this.getSelectedRow()));

				break;
			}
			case KeyEvent.VK_LEFT: {
				this.collapsePath(this.getPathForRow(this.getSelectedRow()));

				break;
			}
		}
	}

	@Override
	protected Displayable singleProvider(List<TreeTableRowNode> nodes) {
		if (CollectionUtil.isEmpty(nodes)) {
			return null;
		}
		// A single row uses the inherited provider. Several rows build one multi-selection menu in
		// which ItemNodes are replaced by their project and other non-document items are dropped.
		if (nodes.size() == 1)
			return super.singleProvider(nodes);

		List<Document2> objs = new ArrayList<>();
		for (TreeTableRowNode uiNode : nodes) {
			MenuProvider obj = itemOf(uiNode);
			if (obj instanceof Document2) {
				objs.add((Document2) obj);
			} else if (obj instanceof ItemNode) {
				objs.add(((ItemNode) obj).getProject());
			}
		}
		return new MultiSelectionMenu(objs);
	}

	public List<Document2> getSelectedGroups() {
		List<Document2> groups = new ArrayList<Document2>();
		for (TreeTableRowNode uiNode : getSelectedNodes()) {
			// ItemNodes map to their project and Item2 nodes map to themselves. Duplicates are
			// kept, so two rows under one project add that project twice.
			MenuProvider delNode = ((TransferableNode) uiNode.getUserObject()).getNode();
			if (delNode instanceof ItemNode) {
				ItemNode node = (ItemNode) delNode;
				groups.add(node.getProject());
			} else if (delNode instanceof Item2) {
				Item2 node = (Item2) delNode;
				groups.add(node);
			}
		}
		return groups;
	}

	private void updateEnabled() {
		// While resetting, the controller is reset and the table is disabled. Once resetting ends,
		// the table is enabled and reloaded.
		if (controller2.isResetting()) {
			resetController();
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
			reload();
		}
	}
}
