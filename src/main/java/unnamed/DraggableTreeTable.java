package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import net.miginfocom.swing.MigLayout;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * A JXTreeTable with added support for drag and drop.
 */
public abstract class DraggableTreeTable extends JXTreeTable implements KeyListener,
                                                                        MouseListener,
                                                                        TreeSelectionListener,
                                                                        DragGestureListener,
                                                                        DropTargetListener,
                                                                        DragSourceListener,
                                                                        Autoscroll,
                                                                        NodeListener {

   protected Observable2 database = null;

   protected FilterPanel controller = null;
   private TreeCellRenderer cellRenderer = null;
   private PropertyStore columnRenderers = new PropertyStore();
   private boolean busy = false;

   AutoscrollSupport autoscroller;

   @Override
   public Object getValueAt(int i, int i1) {
      try {
         if (AppContext.getInstance() == null || AppContext.getInstance().isReady()) {
            return super.getValueAt(i, i1);
         }

      } catch (IllegalArgumentException e) {
         throw e;
      } catch (Exception e) {
         Log.LOG.error(Log.stackTrace(e));
      }

      return null;
   }

   /**
    * Builds the panel of a tree table: the filter panel of its data (made from the given filter
    * definitions) over the table in a scroll pane, laid out as the descriptor says.
    */
   public static JPanel createPanel(Observable2 database, PropertyStore store, DraggableTreeTable table,
                                    PanelDescriptor descriptor, String[] filters) {
      JPanel panel = new JPanel(new MigLayout(descriptor.getLayoutConstraints(),
                                              descriptor.getColumnConstraints(), descriptor.getRowConstraints()));
      FilterPanel filterPanel = new FilterPanel(AppContext.getInstance(), filters != null ? filters : new String[0]);
      filterPanel.setTable(table);
      panel.add(filterPanel, "growx, wrap");
      panel.add(new JScrollPane(table), "grow, push");
      return panel;
   }

   public void setController(FilterPanel controller0) {
      this.controller = controller0;
   }

   public void reloadController() {
      if (controller != null) {
         controller.enableControls();
      }
   }

   public void resetController() {
      if (controller != null) {
         controller.disableControls();
      }
   }

   public PropertyStore getColumnRenderers() {
      return columnRenderers;
   }

   public void setBusy(boolean flag) {
      busy = flag;
   }

   public boolean isBusy() {
      return busy;
   }

   public ItemTreeModel getTreeTableModel2() {
      return (ItemTreeModel) super.getTreeTableModel();
   }

   public void reload() {

      if (isBusy()) {
         return;
      }

      SceneNode rootNode = createRootNode();

      try {
         // Reload the tree content.
         loadTree(rootNode, true, true, createRefreshTask());
      } catch (Exception e) {
         Log.LOG.debug(Log.stackTrace(e));
      }
   }

   protected abstract SceneNode createRootNode();

   protected SceneNode createDefaultRootNode() {
      return getTreeTableModel2().getViewData();
   }

   protected Runnable createRefreshTask() {
      return () -> {
         if (getTreeSelectionModel() == null) {
            return;
         }

         selectFirstMatch();
      };
   }

   private PropertyStore columnWidths;

   public PropertyStore getColumnWidths() {
      return columnWidths;
   }

   public List<TreePath> getSelectedPaths() {
      List<TreePath> items = new ArrayList<>();

      TreeSelectionModel tsm = getTreeSelectionModel();
      TreePath[] tps = tsm.getSelectionPaths();
      if (CollectionUtil.isEmptyArray(tps)) {
         return items;
      }

      for (TreePath tp : tps) {
         items.add(tp);
      }

      return items;
   }

   public List<TreeTableRowNode> getSelectedNodes() {
      List<TreeTableRowNode> items = new ArrayList<>();

      int[] selectedRows = this.getSelectedRows();
      for (int row : selectedRows) {
         TreePath tp = this.getPathForRow(row);
         if (tp != null) {
            TreeTableRowNode node = (TreeTableRowNode) tp.getLastPathComponent();
            items.add(node);
         }
      }

      return items;
   }

   public List<MenuProvider> getSelectedValues() {
      List<MenuProvider> items = new ArrayList<>();

      TreeSelectionModel tsm = getTreeSelectionModel();
      TreePath[] tps = tsm.getSelectionPaths();
      if (CollectionUtil.isEmptyArray(tps)) {
         return items;
      }

      for (TreePath tp : tps) {
         TreeTableRowNode node = (TreeTableRowNode) tp.getLastPathComponent();
         MenuProvider item = itemOf(node);
         if (item != null) {
            items.add(item);
         }
      }

      return items;
   }

   public MenuProvider getSelectedValue() {
      List<TreeTableRowNode> rows = getSelectedNodes();
      if (!CollectionUtil.isEmpty(rows) && rows.size() == 1) {
         return itemOf(rows.get(0));
      }

      return null;
   }

   protected MenuProvider itemOf(@TypeUseAnnotation TreeTableRowNode row) {
      if (row == null || row.getNodeData() == null) {
         return null;
      }

      return row.getNodeData().getNode();
   }

   protected MenuProvider itemOf(@TypeUseAnnotation TreePath path) {
      return itemOf((TreeTableRowNode) path.getLastPathComponent());
   }

   public List<MenuProvider> toValues(@TypeUseAnnotation List<TreeTableRowNode> nodes) {
      List<MenuProvider> items = new ArrayList<>();

      for (TreeTableRowNode node : nodes) {
         MenuProvider item = itemOf(node);

         if (item != null) {
            items.add(item);
         }
      }

      return items;
   }

   public TreeTableRowNode nodeAt(Point p) {
      if (p == null) {
         return null;
      }

      int row = this.rowAtPoint(p);
      return nodeAtRow(row);
   }

   protected TreeTableRowNode nodeAtRow(int row) {
      if (row < 0) {
         return null;
      }

      TreePath tp = this.getPathForRow(row);
      if (tp == null) {
         return null;
      }

      TreeTableRowNode node = null;
      int[] selectedRows = getSelectedRows();
      int index = Arrays.binarySearch(selectedRows, row);
      if (index >= 0) {
         node = (TreeTableRowNode) tp.getLastPathComponent();
      }

      return node;
   }

   @Override
   public void setColumnModel(TableColumnModel model) {
      super.setColumnModel(model);
   }

   @Override
   public void keyPressed(KeyEvent e) {}

   @Override
   public void keyReleased(KeyEvent e) {}

   @Override
   public void keyTyped(KeyEvent e) {}

   @Override
   public void valueChanged(TreeSelectionEvent e) {}

   @Override
   public void mouseClicked(MouseEvent e) {}

   public void centerCell(int rowIndex, int vColIndex) {
      if (!(getParent() instanceof JViewport)) {
         return;
      }

      JViewport viewport = (JViewport) this.getParent();

      Rectangle rect = this.getCellRect(rowIndex, vColIndex, true);
      Rectangle viewRect = viewport.getViewRect();
      rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

      int centerX = (viewRect.width - rect.width) / 2;
      int centerY = (viewRect.height - rect.height) / 2;

      if (rect.x < centerX) {
         centerX = -centerX;
      }

      if (rect.y < centerY) {
         centerY = -centerY;
      }

      rect.translate(centerX, centerY);
      viewport.scrollRectToVisible(rect);
   }

   @Override
   public Insets getAutoscrollInsets() {
      return autoscroller.getAutoscrollInsets();
   }

   @Override
   public void autoscroll(Point point) {
      autoscroller.autoscroll(point);
   }

   public boolean selectFirstMatch() {
      if (isBusy()) {
         return false;
      }

      MenuProvider selectable = getDefaultSelection();
      return selectItem(selectable, true, true);
   }

   protected MenuProvider getDefaultSelection() {
      return null;
   }

   protected boolean selectItem(@TypeUseMarker MenuProvider obj, boolean expand, boolean scroll) {
      if (isBusy()) {
         return false;
      }

      ItemTreeModel treeModel = getTreeTableModel2();
      TreeTableRowNode targetNode = treeModel.findNode(obj, null);
      if (targetNode == null) {
         clearSelectionQuietly();
         return false;
      }

      TreeTableNode[] nodes = treeModel.getPathToRoot(targetNode);
      TreePath tp = new TreePath(nodes);

      try {
         // Mark the node as selected.
         getTreeSelectionModel().setSelectionPath(tp);

         if (expand) {
            expandTo(tp);
         }

         if (scroll) {
            scrollToSelected();
         }
         return true;
      } catch (Exception e) {
         Log.LOG.error(Log.stackTrace(e));
      }

      return false;
   }

   protected void expandTo(@TypeUseAnnotation TreePath tp) {
      ItemTreeModel treeModel = getTreeTableModel2();

      if (treeModel.isLeaf(tp.getLastPathComponent())) {
         tp = tp.getParentPath();
      }

      expandPath(tp);
   }

   /**
    * Selects the nodes of the given values in the tree.
    */
   public void selectItems(List<MenuProvider> dataList, String propertyKey) {
      if (isBusy()) {
         return;
      }

      TreeSelectionModel tsm = this.getTreeSelectionModel();
      if (tsm == null) {
         return;
      }

      setBusy(true);
      tsm.clearSelection();

      if (CollectionUtil.isEmpty(dataList)) {
         setBusy(false);
         return;
      }

      ItemTreeModel treeModel = this.getTreeTableModel2();

      for (MenuProvider data : dataList) {
         TreeTableRowNode targetNode;

         if (propertyKey != null) {
            Object property = DescriptorLookup.getProperty(propertyKey, data);
            if (property == null) {
               continue;
            }

            targetNode = treeModel.findNodeByKey(propertyKey, property, null);
         } else {
            targetNode = treeModel.findNode(data, null);
         }
         if (targetNode == null) {
            continue;
         }

         TreeTableNode[] nodes = treeModel.getPathToRoot(targetNode);
         if (nodes == null) {
            continue;
         }

         TreePath tp = new TreePath(nodes);
         tsm.addSelectionPath(tp);
      }

      setBusy(false);
   }

   protected Displayable singleProvider(List<TreeTableRowNode> rows) {
      if (CollectionUtil.isEmpty(rows)) {
         return null;
      }

      if (rows.size() > 1) {
         Log.LOG.error(STRINGS[19]);
         return null;
      }

      if (itemOf(rows.get(0)) instanceof Displayable rc) {
         return rc;
      }

      return null;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      int row = rowAtPoint(e.getPoint());
      if (row < 0) {
         return;
      }

      TreeTableRowNode node = nodeAt(e.getPoint());
      if (node == null && SwingUtilities.isRightMouseButton(e)) {
         // Right-clicking an unselected row selects it.
         this.setRowSelectionInterval(row, row);
      }

      List<TreeTableRowNode> rows = getSelectedNodes();
      if (CollectionUtil.isEmpty(rows)) {
         return;
      }

      Displayable selection = singleProvider(rows);
      if (e.getClickCount() > 1 && rows.size() == 1) {
         if (selection == null) {
            return;
         }

         ClickContext cc = new ClickContext(selection, e, this);
         selection.onDoubleClick(cc);
         return;
      }

      if (!SwingUtilities.isRightMouseButton(e) || selection == null) {
         return;
      }

      selection.showPopup(e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {}

   @Override
   public void mouseEntered(MouseEvent e) {}

   @Override
   public void mouseExited(MouseEvent e) {}

   public DraggableTreeTable(Observable2 database0, PropertyStore ics,
                             PropertyStore iconMap, String groupName) {

      this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
      this.database = database0;
      this.setAutoscrolls(false);

      SceneNode node = this.database.getRootNode(true);

      String [] cols = ColumnConfig.columnNames(ics, groupName);
      boolean sort = ColumnConfig.isSortable(ics, groupName);
      int height = ColumnConfig.rowHeight(ics, groupName);
      ColumnConfig.itemSize(ics, groupName);

      PropertyStore colTypes = StringTables.parseMap(cols);
      PropertyStore widths = StringTables.parseConfig(cols);

      List<PropertyStore> colItems = ColumnConfig.columnItems(ics, groupName);
      PropertyStore typeItems = ColumnConfig.typeItems(ics, groupName);

      ItemTreeModel model = new ItemTreeModel(node, cols);

      model.addTreeModelListener(new TreeListener());
      this.setTreeTableModel(model);

      configure(iconMap, sort, height, colTypes, widths, colItems, typeItems);

      if (Settings4.getInstance() == null) {
         setCurrentName("");
      }
   }

   public DraggableTreeTable(ItemTreeModel model0, PropertyStore iconMap,
                             boolean sortable, int rowHeight,
                             PropertyStore colTypes, PropertyStore widths,
                             List<PropertyStore> colItems, PropertyStore typeItems) {

      super(model0);
      this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
      this.setAutoscrolls(false);

      configure(iconMap, sortable, rowHeight, colTypes, widths, colItems, typeItems);
   }

   public DraggableTreeTable(ItemTreeModel model0, TreeCellRenderer cellRenderer0,
                             int rowHeight) {

      super(model0);
      this.autoscroller = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));
      this.setAutoscrolls(false);

      this.addTreeExpansionListener(new TreeExpansionSync());

      if (cellRenderer0 != null) {
         this.setTreeCellRenderer(cellRenderer0);
      }

      this.adjustTableRowHeight(rowHeight);

      this.dragEnabled = true;
      this.setDropMode(DropMode.INSERT_ROWS);

      this.setShowGrid(true, false);
      this.setGridColor(Palette.darken(this.getBackground(), 20));
      this.setSelectionBackground(Palette.CREAM);
      this.expandAll();

      this.setColumnControlVisible(true);
      this.packAll();

      this.addTreeSelectionListener(this);
      this.addMouseListener(this);
      this.addKeyListener(this);

      dragSource = DragSource.getDefaultDragSource();
      DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this,
                                                                                DnDConstants.ACTION_COPY_OR_MOVE,
                                                                                this);

      dgr.setSourceActions(dgr.getSourceActions() & ~4);

      new DropTarget(this, this);

      if (getCurrentName() == null) {
         Settings4.register(new Settings4[5]);
      }
   }

   protected void configure(PropertyStore iconMap, boolean sortable,
                            int rowHeight, PropertyStore colTypes,
                            PropertyStore widths, List<PropertyStore> colItems, PropertyStore typeItems) {
      this.setAutoscrolls(false);

      columnWidths = widths;

      //
      // Build the tree cell renderer from the first matching column type.
      this.cellRenderer = null;
      if (colTypes != null && colItems != null) {
         String columnName = null;
         String displayKey = null;

         for (int ii = 0; ii < colTypes.size() && displayKey == null; ii++) {
            String key = (String) colTypes.keyAt(ii);
            String value = (String) colTypes.getValue(key);

            columnName = key;
            if (value.toLowerCase().startsWith(STRINGS[17])) {
               displayKey = value;
            }
         }

         if (columnName != null && displayKey != null) {
            PropertyStore columnRenderers = new PropertyStore();
            List<String> properties = new ArrayList<>();

            for (PropertyStore objConfig : colItems) {
               String columnName0 = (String) objConfig.getValue(STRINGS[16]);
               PropertyStore children = (PropertyStore) objConfig.getValue(STRINGS[18]);

               if (children == null) {
                  // no renderers defined for this column
                  continue;
               }

               PropertyStore itemRenderers = new PropertyStore();

               for (int im = 0; im < children.size(); im++) {
                  String childKey = (String) children.keyAt(im);
                  String childIconKey = (String) children.getValue(childKey);

                  String iconPath = null;
                  if (iconMap != null) {
                     iconPath = (String) iconMap.getValue(childIconKey);
                  }
                  if (iconPath == null) {
                     Log.LOG.error(STRINGS[8] + childKey + STRINGS[2] + childKey);
                     continue;
                  }

                  itemRenderers.put(childKey, IconLoader.load("", iconPath, 16));
               }
               columnRenderers.put(columnName0, itemRenderers);
               properties.add(columnName0);
            }
            this.cellRenderer = createCellRenderer(columnRenderers, iconMap, displayKey, columnName, properties);
         }
      }

      if (this.cellRenderer != null) {
         this.setTreeCellRenderer(this.cellRenderer);
      }

      this.adjustTableRowHeight(rowHeight);
      this.addTreeExpansionListener(new TreeExpansionSync());

      this.dragEnabled = true;
      this.setDropMode(DropMode.INSERT_ROWS);

      this.setShowGrid(true, false);
      this.setGridColor(Palette.darken(this.getBackground(), 20));
      this.setSelectionBackground(Palette.CREAM);

      this.setColumnControlVisible(true);
      this.packAll();

      this.addTreeSelectionListener(this);
      this.addMouseListener(this);
      this.addKeyListener(this);

      dragSource = DragSource.getDefaultDragSource();
      DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this,
                                                                                DnDConstants.ACTION_COPY_OR_MOVE,
                                                                                this);

      dgr.setSourceActions(dgr.getSourceActions() & ~4);

      new DropTarget(this, this);

      this.setSortable(sortable);

      if (widths != null) {
         for (int ii = 0; ii < widths.size(); ii++) {
            String key = (String) widths.keyAt(ii);
            int width = (Integer) widths.getValue(key);

            try {
               this.getColumnModel().getColumn(findColumnIndex(key)).setPreferredWidth(width);
            } catch (Exception e) {
               Log.LOG.error(Log.stackTrace(e));
            }
         }
      }

      //
      // Renderer by column title name using column index.
      columnRenderers = new PropertyStore();
      if (typeItems != null && colTypes != null) {
         for (int ii = 0; ii < colTypes.size(); ii++) {
            String key = (String) colTypes.keyAt(ii);
            String value = (String) colTypes.getValue(key);

            try {
               if (value.equalsIgnoreCase(STRINGS[17]) || value.equalsIgnoreCase(STRINGS[15])) {
                  continue;
               }

               PropertyStore typeItem = (PropertyStore) typeItems.getValue(value);
               if (typeItem == null) {
                  continue;
               }

               String editorType = (String) typeItem.getValue(STRINGS[0]);
               PropertyStore listOptions = (PropertyStore) typeItem.getValue(STRINGS[11]);

               if (STRINGS[20].equals(editorType) && listOptions != null) {
                  PropertyStore itemRenderers = new PropertyStore();

                  for (int im = 0; im < listOptions.size(); im++) {
                     String childKey = (String) listOptions.keyAt(im);
                     String childValue = (String) listOptions.getValue(childKey);
                     String iconPath = null;

                     if (iconMap != null) {
                        iconPath = (String) iconMap.getValue(childValue);
                     }

                     ImageIcon icon = null;

                     if (iconPath != null) {
                        icon = IconLoader.load("", iconPath, 16);
                     }

                     itemRenderers.put(childKey, icon);
                  }

                  IconCellRenderer renderer = new IconCellRenderer(itemRenderers);
                  columnRenderers.putWithAttribute(findColumnIndex(key), renderer, key);
               }
            } catch (Exception e) {
               Log.LOG.error(STRINGS[22]);
               Log.LOG.error(Log.stackTrace(e));
            }
         }
      }

      this.setHorizontalScrollEnabled(true);

      for (Object item : columnRenderers.entrySet()) {
         Map.Entry<?, ?> rendererEntry = (Map.Entry<?, ?>) item;
         int columnIndex = (Integer) rendererEntry.getKey();
         DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) rendererEntry.getValue();

         if (cellRenderer != null) {

            try {
               this.getColumnModel().getColumn(columnIndex).setCellRenderer(cellRenderer);
            } catch (Exception e) {
               String columnName = (String) columnRenderers.getAttribute(columnIndex);

               Log.LOG.error(STRINGS[23] + columnName);
            }
         }
      }
   }

   protected RichTreeCellRenderer createCellRenderer(PropertyStore columnRenderers, PropertyStore iconMap,
                                                     String displayKey, String columnName, List<String> properties) {
      return STRINGS[7].equalsIgnoreCase(displayKey)
            ? new IconListCellRenderer(this, columnRenderers, properties, columnName, 500)
            : new RichTreeCellRenderer(this, columnRenderers, properties, columnName, 500);
   }

   public int findColumnIndex(String name0) {
      String[] columnKeys = getTreeTableModel2().getColumnKeys();

      for (int ii = 0; ii < columnKeys.length; ii++ ) {
         if (columnKeys[ii].equals(name0)) {
            return ii;
         }
      }

      return -1;
   }

   public void setDragGestureEnabled(boolean enabled) {
      dragEnabled = enabled;
   }

   private DragSource dragSource = null;
   private boolean dragEnabled = true;

   public void addToSelection(@TypeUseAnnotation TreeTableRowNode node) {
      setBusy(true);
      ItemTreeModel tm = getTreeTableModel2();
      TreeSelectionModel tsm = getTreeSelectionModel();
      TreeTableNode[] nodes = tm.getPathToRoot(node);
      tsm.addSelectionPath(new TreePath(nodes));
      setBusy(false);
   }

   /**
    * Indicates whether dragging with this table is acceptable.
    *
    * @return true if items can be dragged from this table.
    */
   public boolean canDrag() {
      List<TreeTableRowNode> tnodes = getSelectedNodes();
      if (CollectionUtil.isEmpty(tnodes)) {
         return false;
      }

      for (TreeTableRowNode tn : tnodes) {
         if (tn == null) {
            return false;
         }

         TransferableNode transfer = tn.getNodeData();
         if (!transfer.hasValue()) {
            return false;
         }
      }

      return true;
   }

   /**
    * A drag gesture has been initiated, so set up the appropriate cursor,
    * and perform initial setup.
    *
    * @param e the Drag Gesture Event
    */
   public void dragGestureRecognized(DragGestureEvent e) {

      if (!dragEnabled) {
         return;
      }

      if (!canDrag()) {
         return;
      }

      // Prepare the data.
      List<TreeTableRowNode> tnodes = getSelectedNodes();
      if (CollectionUtil.isEmpty(tnodes)) {
         return;
      }

      Cursor cursor = DragSource.DefaultCopyNoDrop;
      int action = e.getDragAction();
      if (action == DnDConstants.ACTION_MOVE) {
         cursor = DragSource.DefaultCopyDrop;
      }

      Transferable transfer = null;

      if (tnodes.size() == 1) {
         transfer = (Transferable) tnodes.get(0).getUserObject();
      } else {
         transfer = (Transferable) tnodes.get(0).getUserObject();
      }

      if (transfer != null) {
         dragSource.startDrag(e, cursor, transfer, this);
      }
   }

   @Override
   public void setEnabled(boolean flag) {
      super.setEnabled(flag);

      Cursor cursor = (!flag)
            ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
            : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

      if (getParent() != null) {
         getParent().setCursor(cursor);
      }
   }

   @Override
   public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      boolean suppress = false;

      // This logic should prevent blank space from being selected within the area of the tree-table
      List<TreeTableRowNode> selected = getSelectedNodes();

      if (CollectionUtil.isEmpty(selected) || selected.size() == 1) {
         suppress = false;
      } else {
         suppress = true;
      }

      TreeTableRowNode node = nodeAtRow(rowIndex); // will not equal null if row is selected
      if (suppress && node != null) {
         return;
      }

      super.changeSelection(rowIndex, columnIndex, toggle, extend);
   }


   public void dragEnter(DragSourceDragEvent e) {}

   public void dragOver(DragSourceDragEvent e) {}

   public void dropActionChanged(DragSourceDragEvent e) {}

   public void dragExit(DragSourceEvent e) {}

   public void dragDropEnd(DragSourceDropEvent e) {}
   //
   // DropTargetListener
   //

   public void dragEnter(DropTargetDragEvent e) {}

   public void dragOver(DropTargetDragEvent e) {}

   public void dropActionChanged(DropTargetDragEvent e) {}

   public void dragExit(DropTargetEvent e) {}

   @Override
   public void scrollRectToVisible(Rectangle rect) {
      super.scrollRectToVisible(rect);
   }

   protected List<TreeTableRowNode> withoutDescendants(@TypeUseAnnotation List<TreeTableRowNode> nodes) {
      List<TreeTableRowNode> parentsOnly = new ArrayList<>();

      for (TreeTableRowNode child : nodes) {
         TreeTableRowNode parent = (TreeTableRowNode) child.getParent();
         if (!parent.isInSubtreeOf(nodes)) {
            parentsOnly.add(child);
         }
      }
      return parentsOnly;
   }

   /**
    * Handles a drop of the selected nodes onto this table.
    *
    * @param event
    */
   @Override
   public void drop(DropTargetDropEvent event) {
      try {
         List<TreeTableRowNode> paths = withoutDescendants(getSelectedNodes());
         if (!acceptDrop(event, paths)) {
            return;
         }
         completeDrop(event, paths);
      } catch (Exception e) {
         event.rejectDrop();
         Log.LOG.error(Log.stackTrace(e));
      }
   }

   /**
    * Checks whether the drop can be accepted and applies it to the model.
    *
    * @param event
    */
   protected boolean acceptDrop(DropTargetDropEvent event, List<TreeTableRowNode> paths) throws UnsupportedFlavorException, IOException {
      if (!supportsTransfer(event)) {
         event.rejectDrop();
         return false;
      }

      if (CollectionUtil.isEmpty(paths)) {
         event.rejectDrop();
         return false;
      }

      Point dropPoint = event.getLocation();
      TreePath tp = getPathForLocation(dropPoint.x, dropPoint.y);
      if (tp == null) {
         event.rejectDrop();
         return false;
      }

      List<TreeTableRowNode> targetPath = Arrays.asList(tp.getPath()).stream().map(o -> (TreeTableRowNode) o).toList();
      if (!Collections.disjoint(paths, targetPath)) {
         Log.showMessage(STRINGS[4]);
         return false;
      }

      List<TreePath> sourcePaths = new ArrayList<>();
      for (TreeTableRowNode row : paths) {
         sourcePaths.add(new TreePath(row.getParent()).pathByAddingChild(row));
      }

      String error = dropError(tp, sourcePaths);
      if (error != null) {
         Log.showMessage(STRINGS[9], error);
         event.rejectDrop();
         return false;
      }

      Object copied = event.getTransferable().getTransferData(TransferableNode.FLAVOR);
      if (!(copied instanceof TransferableNode) || ((TransferableNode) copied).hasValue() == false) {
         event.rejectDrop();
         return false;
      }

      TreePath targetPath0 = dropTargetFor(tp, paths);
      if (targetPath0 == null) {
         return false;
      }

      if (!canDropOn(event, targetPath0, paths)) {
         event.rejectDrop();
         return false;
      }

      ItemTreeModel tm = getTreeTableModel2();
      tm.watch(itemOf(targetPath0));

      reload();

      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.setSelectionPath(targetPath0);

      return true;
   }

   /**
    * Indicates whether a drop action can be performed.
    *
    * @return false to disable the action, true to allow
    */
   protected boolean canDropOn(DropTargetDropEvent event, @TypeUseAnnotation TreePath tp,
                               @TypeUseAnnotation List<TreeTableRowNode> paths) {
      // Customize this function to determine when a drop may occur.
      return false;
   }

   protected boolean supportsTransfer(DropTargetDropEvent event) {
      Transferable copied = event.getTransferable();
      if (!copied.isDataFlavorSupported((TransferableNode.FLAVOR))) {
         event.rejectDrop();
         return false;
      }
      return true;
   }

   protected TreePath dropTargetFor(@TypeUseAnnotation TreePath tp, @TypeUseAnnotation List<TreeTableRowNode> paths) {
      if (paths.size() == 0) {
         return null;
      }
      TreeTableRowNode overNode = (TreeTableRowNode) tp.getLastPathComponent();
      TreePath parentPath = tp.getParentPath();
      TreeTableRowNode parentNode = (TreeTableRowNode) parentPath.getLastPathComponent();
      TreePath targetPath = null;
      // Prefer the path where all children will be accepted.

      if (overNode.allChildrenAccepted(paths)) {
         targetPath = tp;
      } else if (parentNode.allChildrenAccepted(paths)) {
         targetPath = parentPath;
      }
      return targetPath;
   }

   protected void completeDrop(DropTargetDropEvent event, @TypeUseAnnotation List<TreeTableRowNode> paths) {
      // Reselect a single dropped item.
      if (paths.size() == 1) {
         TransferableNode selector = (TransferableNode) paths.get(0).getUserObject();
         ItemTreeModel tm = getTreeTableModel2();
         TreeTableNode rowNode = tm.findNode(selector.getNode(), null);
         TreeTableNode[] nodes = tm.getPathToRoot(rowNode);
         TreePath tp = new TreePath(nodes);

         TreeSelectionModel tsm = getTreeSelectionModel();
         tsm.addSelectionPath(tp);
      }

      // Acknowledge that the drop was successful
      event.getDropTargetContext().dropComplete(true);

   }

   protected String dropError(@TypeUseAnnotation TreePath tp, @TypeUseAnnotation List<TreePath> sourcePaths) {

      TreeTableRowNode target = (TreeTableRowNode) tp.getLastPathComponent();
      TransferableNode transfer = (TransferableNode) target.getUserObject();
      if (transfer == null) {
         return STRINGS[12];
      }

      // Check if data will allow the drop to complete.
      for (TreePath path : sourcePaths) {
         if (tp.equals(path)) {
            return STRINGS[13];
         }
         if (isOnPath(path, tp)) {
            return STRINGS[10];
         }
         if (path.getParentPath().equals(tp)) {
            return STRINGS[3];
         }
      }
      return null;
   }

   public static boolean isOnPath(@TypeUseAnnotation TreePath path, @TypeUseAnnotation TreePath target) {
      TreePath current = path;

      while (current != null) {
         if (current.getLastPathComponent().equals(target)) {
            return true;
         }
         current = current.getParentPath();
      }
      return false;
   }

   public void applyExpansionIcons(PropertyStore itemConfig0) {
      ImageIcon expand = IconLoader.load("", itemConfig0.getStringOr(STRINGS[14], STRINGS[5]), 16);
      ImageIcon collapse = IconLoader.load("", itemConfig0.getStringOr(STRINGS[1], STRINGS[6]), 16);

      this.setExpandedIcon(expand);
      this.setCollapsedIcon(collapse);
   }

   @Deprecated
   public void loadTree(SceneNode root, boolean expandAll, boolean showSelected) {
      loadTree(root, expandAll, showSelected, null);
   }

   protected void onItemChanged(MenuProvider changed) {
      reload();
   }

   public void loadTree(SceneNode root, boolean expandAll, boolean showSelected, Runnable reloadTask) {
      ItemTreeModel tm = getTreeTableModel2();
      tm.applyData(root);
      Filter3 filter = tm.isLoading()
            ? tm.getFilter()
            : null;

      tm.loadFilteredThen(filter, this, expandAll, showSelected, reloadTask);
   }

   public void scrollToSelected() {
      this.centerCell(this.getSelectedRow(), this.getSelectedColumn());
   }

   private void clearGlobalSelection() {
      if (SelectionManager.getInstance() != null) {
         SelectionManager.getInstance().clearSelection();
      }
   }

   public void applyFilter(FilterEvent e) {
      if (isBusy()) {
         return;
      }

      Filter3 filter = (Filter3) e.getProperties().getValue(STRINGS[21]);
      ItemTreeModel tm = getTreeTableModel2();

      if (filter == null) {
         tm.reload(this, true);
         return;
      }

      clearGlobalSelection();
      tm.loadFiltered(filter, this, true, true);
   }

   public synchronized void clearFilter(FilterEvent e) {
      if (isBusy()) {
         return;
      }

      clearGlobalSelection();
      ItemTreeModel tm = getTreeTableModel2();
      tm.reload(this, true);
   }

   @Deprecated
   protected synchronized void clearSelectionQuietly() {
      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.clearSelection();
   }

   private static String currentName;

   public static void setCurrentName(String name0) {
      currentName = name0;
   }

   public static String getCurrentName() {
      return currentName;
   }

   private static final String[] STRINGS;

   static {
      String[] decoded = new String[24];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      setCurrentName("");
      char chunkLength = '\u0004';
      int pos = -1;
      int key = 50;
      boolean firstPart = true;
      if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 117;
                  break;
               case 1:
                  mask = 76;
                  break;
               case 2:
                  mask = 47;
                  break;
               case 3:
                  mask = 119;
                  break;
               case 4:
                  mask = 89;
                  break;
               case 5:
                  mask = 8;
                  break;
               default:
                  mask = 20;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (!firstPart) {
            break;
         }
         // Continue with the second encoded block.
         data = "";
         dataLength = "".length();
         chunkLength = '\r';
         pos = -1;
         key = 20;
         firstPart = false;
      }
      STRINGS = decoded;
   }
}
