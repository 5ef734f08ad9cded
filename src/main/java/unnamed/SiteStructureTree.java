/*
 * A tree-table view of the site structure, built on DraggableTreeTable, that responds to option,
 * context, node, graph and selection events mostly by reloading or repainting. One busy flag
 * guards against re-entry: valueChanged sets it while passing the picked item to SelectionManager,
 * and selectItem and several event handlers return early while it is set. A drop is accepted only
 * for a single node, which acceptDrop then tries to connect to the target node. The reveal methods
 * walk an item and its descendants, collapsing each row that is found and scrolling it into view.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class SiteStructureTree extends DraggableTreeTable implements OptionsListener, ContextListener, NodeListener, ActionListener, GraphListener, SelectionListener {
  public static final boolean DEBUG = false;

  /**
   * Four entries from the messages table, taken in the order 5, 7, 4, 6.
   */
  public static final String[] toolbarKeys;

  public static final String titleKey;

  public static final String iconKey;

  /**
   * Two entries from the messages table, taken in the order 8, 3.
   */
  public static final String[] menuKeys;

  /**
   * The context that supplies pending-update state, the event source for updateState and the
   * document viewer returned by getRootItem; the constructor rejects null.
   */
  @TypeUseAnnotation
  private AppContext project;

  /**
   * Message table filled once by the static block; the key fields, the constructor's null-check
   * message and the log text in onOptionsChanged all index into it.
   */
  private static final String[] messages;

  // Decodes the packed string table: two packed strings of length-prefixed chunks.
  static {
    String[] decoded = new String[10];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = ' ';
    int position = -1;
    int salt = 92;
    boolean lastPart = false;
    // Each pass XORs one chunk's characters with salt XOR a mask that cycles over seven values by
    // position; the character after a chunk gives the next chunk's length, and a second packed
    // part with its own salt is read once the first is used up.
    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 13;
            break;
          case 1:
            mask = 60;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 14;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 93;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = 'K';
      position = -1;
      salt = 36;
      lastPart = true;
    }
    messages = decoded;
    iconKey = messages[1];
    titleKey = messages[2];
    toolbarKeys = new String[] { messages[5], messages[7], messages[4], messages[6] };
    menuKeys = new String[] { messages[8], messages[3] };
  }

  @TypeUseAnnotation
  public AppContext getProject() { return this.project; }

  public SiteStructureTree(@TypeUseAnnotation AppContext project, ItemTreeModel treeTableModel, PropertyStore documentViewer, boolean expandQuests, int expandLevel, PropertyStore workspace, PropertyStore componentTree, List<PropertyStore> propertyView, PropertyStore wrapperTable) {
    super(treeTableModel, documentViewer, expandQuests, expandLevel, workspace, componentTree, propertyView, wrapperTable);

    // The null-check message comes from the table, so the static block must run before any
    // instance is built, which class initialisation ensures.
    this.project = Objects.<AppContext>requireNonNull(project, messages[0]);

    // Every event from the project's event source re-runs updateState for this tree.
    this.project.getEvents().addListener(this::updateState);
  }

  @Override
  protected boolean canDropOn(DropTargetDropEvent event, @TypeUseAnnotation TreePath targetPath, @TypeUseAnnotation List<TreeTableRowNode> nodesToImport) {
    // Multi-node drags are rejected outright, so acceptDrop only ever sees one source node.
    if (nodesToImport.size() != 1) {
      event.rejectDrop();
      return false;
    }

    TreeTableRowNode rowNode = nodesToImport.get(0);
    // The drop row holds a TransferableNode; its node is looked up in the view data to reach the
    // scene entry whose node becomes the connection target.
    TreeTableRowNode parentTreeTableRowNode = (TreeTableRowNode)targetPath.getLastPathComponent();
    TransferableNode parent = (TransferableNode)parentTreeTableRowNode.getUserObject();
    SceneNode parentEntry = getTreeTableModel2().getViewData().findByNode(parent.getNode());
    MenuProvider item = ((TransferableNode)rowNode.getUserObject()).getNode();
    AbstractTreeNode target = (AbstractTreeNode)parentEntry.getEntry().getNode();
    return acceptDrop(event, (AbstractTreeNode)item, target);
  }

  protected boolean acceptDrop(DropTargetDropEvent event, AbstractTreeNode source, AbstractTreeNode target) {
    // When connect refuses the pair, the busy flag and the view are left unchanged.
    boolean connected = source.connect(target);
    if (!connected) {
      return false;
    }
    setBusy(false);
    // The refresh is queued rather than run here, so the drop handler can return first.
    SelectionManager.getInstance().refreshViewLater();
    return true;
  }

  public void revealNode(CampaignItem item) {
    ItemTreeModel model = getTreeTableModel2();

    TreeTableRowNode node = model.findNode(item, null);

    // Children are revealed before the item itself, so the item's own row is scrolled to last.
    revealChildren(item);

    if (node != null) {
      TreeTableNode[] path = model.getPathToRoot(node);
      TreePath tp = new TreePath(path);

      collapsePath(tp);
      scrollPathToVisible(tp);

      // Scrolling uses the currently selected row rather than the row just revealed, at column 0.
      int row = getSelectedRow();
      scrollCellToVisible(row, 0);
    }
  }

  public void revealChildren(CampaignItem item) {
    // The result only decides whether each loop starts by checking hasNext; the values are never
    // read.
    String[] keys = CampaignItem.lookupKeys();
    if (item.getChildItems() != null) {
      Iterator iterator = item.getChildItems().iterator();
      boolean checkNext = keys == null;
      while (true) {
        if (checkNext) {
          if (!iterator.hasNext()) {
            break;
          }
          checkNext = false;
        } else {
          CampaignItem subStructure = (CampaignItem)iterator.next();

          // Recursion goes depth-first, so a deep tree reveals its leaves before their parents.
          revealChildren(subStructure);

          ItemTreeModel model = getTreeTableModel2();

          TreeTableRowNode node = model.findNode(subStructure, null);

          if (node != null) {
            TreeTableNode[] path = model.getPathToRoot(node);
            TreePath tp = new TreePath(path);

            collapsePath(tp);
            scrollPathToVisible(tp);

            int row = getSelectedRow();
            scrollCellToVisible(row, 0);
          }
          checkNext = true;
        }
      }
    }

    // After child items, each wrapper of this item is revealed through revealItem.
    if (item.getWrappers() != null) {
      Iterator iterator = item.getWrappers().iterator();
      boolean checkNext = keys == null;
      while (true) {
        if (checkNext) {
          if (!iterator.hasNext()) {
            return;
          }
          checkNext = false;
        } else {
          revealItem((NodeWrapper)iterator.next());
          checkNext = true;
        }
      }
    }
  }

  public void revealItem(NodeWrapper wrapper) {
    ItemTreeModel model = getTreeTableModel2();

    TreeTableRowNode node = model.findNode(wrapper, null);

    if (node != null) {
      TreeTableNode[] path = model.getPathToRoot(node);
      TreePath tp = new TreePath(path);

      collapsePath(tp);
      scrollPathToVisible(tp);

      int row = getSelectedRow();
      scrollCellToVisible(row, 0);
    }
  }

  @Override
  public void onEventA(EventArgs ph) {}

  @Override
  public void onEventB(EventArgs ph) {}

  @Override
  public void onEventC(EventArgs ph) {}

  @Override
  public void onEventD(EventArgs ph) {}

  @Override
  public void onEventE(EventArgs ph) {}

  public void selectItem(NodeWrapper wrapper) {
    if (isBusy()) {
      return;
    }

    if (wrapper == null) {
      return;
    }

    ItemTreeModel model = getTreeTableModel2();

    SceneNode viewData = model.getViewData();

    SceneNode entry = viewData.findByNode(wrapper);

    // On touch screens the parent's entry is selected in place of the wrapper's own entry.
    if (Feature.TOUCH_SCREEN.isEnabled()) {
      entry = viewData.findByNode(wrapper.getParent());
    }

    if (entry != null) {
      // Passing false adds the row to the selection without expanding its path.
      selectTreeNode(model.findNode(entry.getEntry().getNode(), null), false);
    }
  }

  private void selectTreeNode(TreeTableRowNode node, boolean scrollToVisible) {
    if (node != null) {
      ItemTreeModel itemTreeModel = getTreeTableModel2();

      TreeSelectionModel treeSelectionModel = getTreeSelectionModel();

      if (itemTreeModel == null || treeSelectionModel == null) {
        return;
      }

      TreeTableNode[] path = itemTreeModel.getPathToRoot(node);
      TreePath tp = new TreePath(path);
      // addSelectionPath extends the current selection rather than replacing it.
      treeSelectionModel.addSelectionPath(tp);
      if (scrollToVisible) {
        expandPath(tp);
      }
    }
  }

  @Override
  public void onEventF(EventArgs ph) {
    // While busy the event is dropped; otherwise it is handled exactly like onEventN, which
    // reloads.
    if (isBusy()) return;

    onEventN(ph);
  }

  @Override
  public void onEventG(EventArgs ph) {
    reload();
  }

  @Override
  public void onEventH(EventArgs ph) {
    reload();
  }

  @Override
  public void onEventI(EventArgs ph) {
    if (isBusy()) {
      return;
    }
  }

  @Override
  public void onEventJ(EventArgs ph) {
    if (isBusy()) return;

    revalidate();
    repaint();
  }

  @Override
  public void onEventK(EventArgs ph) {
    if (isBusy()) return;

    revalidate();
    repaint();
  }

  @Override
  public void onEventL(EventArgs ph) {
    if (isBusy()) return;

    repaint();
  }

  @Override
  public void onEventM(EventArgs ph) {}

  @Override
  public void onEventN(EventArgs ph) {
    reload();
  }

  @Override
  public void onEventO(EventArgs ph) {
    reload();
  }

  @Override
  public void onEventP(EventArgs ph) {
    reload();
  }

  @Override
  public void onEventQ(EventArgs ph) {}

  @Override
  public void onEventR(EventArgs ph) {}

  @Override
  public void onEventS(EventArgs ph) {}

  @Override
  public void onEventT(EventArgs ph) {}

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    MenuProvider selection = getSelectedValue();
    if (selection == null) {
      return;
    }

    // While busy, selectItem and the guarded handlers return early, so any of them called during
    // selectFromEvent do nothing.
    setBusy(true);

    SelectionManager.getInstance().selectFromEvent(selection);

    setBusy(false);
  }

  @Override
  public void actionPerformed(ActionEvent e) {}

  @Override
  public void onNodeAdded(Event2 event) {}

  @Override
  public void onNodeRemoved(Event2 event) {}

  @Override
  public void onEdgeAdded(PropertyHolder event) {}

  @Override
  public void onGroupChanged(GroupEvent event) {
    reload();
  }

  @Override
  public void onEdgeRemoved(PropertyHolder event) {}

  @Override
  public void onEdgeUpdated(PropertyHolder event) {
    // The currently selected item is re-watched on the model before the reload, and only when
    // settings and a selected item both exist.
    InfoList settings = SelectionManager.getCurrentSettings();
    if (settings != null) {
      CampaignItem item = settings.getCurrent().getSelectedItem();
      if (item != null) {
        getTreeTableModel2().watch(item);
      }
    }
    reload();
  }

  @Override
  protected SceneNode createRootNode() {
    AppContext3 ac = AppContext3.current();
    // With no current context there is no root node, and null is returned.
    if (ac == null) {
      return null;
    }
    return ac.findStructure(StructureType.SITE_STRUCTURE);
  }

  @Override
  protected MenuProvider getDefaultSelection() {
    NodeWrapper wrapper = SelectionManager.getInstance().getCurrentProject();
    CampaignItem scene = SelectionManager.getInstance().getCurrentScene();
    // The current scene, when there is one, wins over the current project wrapper.
    return (scene != null) ? scene : wrapper;
  }

  @TypeUseMarker
  public DocumentViewer getRootItem() {
    return this.project.getDocumentViewer();
  }

  @Override
  public void onOptionsChanged(Options3 event) {
    // Called for its side effect only; the returned keys are discarded.
    CampaignItem.lookupKeys();
    try {
      switch (event.getSource()) {
        case GROUP_MODIFIED_LIGHT:
          if (isBusy()) {
            break;
          }
          // The repaint is queued on the Swing event thread rather than run inside this callback.
          SwingUtilities.invokeLater(new RepaintTask(this));
          return;
        default:
          return;
      }
      return;
    } catch (Exception e) {
      Log.LOG.error(messages[9]);
      Log.LOG.error(Log.formatException(e));
      return;
    }
  }

  @Override
  public void onSelectionChanged(SelectionModel element) {
    EventType eventType = element.getState();

    switch (eventType) {
      case SELECTION_CHANGED:
        // The view is this tree, with no item keys and no selection key.
        refreshSelection(element, this, null, null);
        break;
      default:
        break;
    }
  }

  /**
   * Does nothing when the view or the model is null; the list passed to selectItems stays null
   * when both the link set and the node set are empty.
   */
  public static void refreshSelection(SelectionModel model, DraggableTreeTable view, List<Integer> itemKeys, String key) {
    String[] arrayOfString = CampaignItem.lookupKeys();
    if (view == null || model == null) {
      return;
    }
    Collection snodes = model.getNodeSet();
    Collection links = model.getLinkSet();
    ArrayList nodes = null;

    if (!CollectionUtil.isEmpty(links)) {
      if (nodes == null) {
        nodes = new ArrayList<>();
      }
      Iterator iterator = links.iterator();
      boolean checkNext = arrayOfString == null;
      while (true) {
        if (checkNext) {
          if (!iterator.hasNext()) {
            break;
          }
          checkNext = false;
        } else {
          Item3 edge = (Item3)iterator.next();
          checkNext = true;
        }
      }
    }
    if (!CollectionUtil.isEmpty(snodes)) {
      if (nodes == null) {
        nodes = new ArrayList<>();
      }
      if (!CollectionUtil.isEmpty(itemKeys)) {
        Iterator iterator = snodes.iterator();
        boolean checkNext = arrayOfString == null;
        while (true) {
          if (checkNext) {
            if (!iterator.hasNext()) {
              break;
            }
            checkNext = false;
          } else {
            itemKeys.contains(((Node2)iterator.next()).getItemKey());
            checkNext = true;
          }
        }
      }
    }
    view.selectItems(nodes, key);
  }

  public void updateState() {
    String[] filters = CampaignItem.lookupKeys();

    // Pending updates reset the controller; when the lookup returns keys the method carries on to
    // enable the tree and reload the controller, otherwise it stops after the reset.
    if (this.project.hasPendingUpdates()) {
      resetController();

      if (filters == null) {
        return;
      }
    }

    setEnabled(true);

    reloadController();
  }
}
