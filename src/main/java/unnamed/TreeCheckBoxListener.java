/*
 * Turns left clicks in column 1 of a tree table into enabled-state changes on the owner's registry
 * entries, each found by a node's String value. It then disables the tree and re-enables it once
 * the owner's asynchronous reload completes. Group nodes pass the new state to their children, and
 * ctrl or alt clicks also set every other entry. Whether PersistentMap's base path is null decides
 * which of these steps run.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.jdesktop.swingx.JXTreeTable;

class TreeCheckBoxListener extends MouseAdapter {

  final FileRegistry owner;
  private final JXTreeTable tree;

  TreeCheckBoxListener(FileRegistry owner, JXTreeTable tree) {
    this.owner = owner;
    this.tree = tree;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    Point p = new Point(e.getX(), e.getY());
    String prefix = PersistentMap.getBasePath();
    int columnIndex = tree.columnAtPoint(p);
    if (columnIndex != 1) {
      return;
    }
    int rowIndex = tree.rowAtPoint(p);
    TreeNode node = (TreeNode) tree.getPathForRow(rowIndex).getLastPathComponent();
    LinkedList affectedItems = new LinkedList<>();
    // Nodes with no registry entry are passed over; every matched entry is recorded and given the
    // state.
    BiConsumer<TreeNode, Boolean> setAffected = (x,y) -> {
      ToggleModel entry = lookupEntry(x);
      if (entry == null) {
        return; // no entry for this node
      }
      affectedItems.add(entry);
      entry.setEnabled(y);
    };
    switch (e.getButton()) {
      case MouseEvent.BUTTON1:
        if (columnIndex == 1) {
          // The column holds the row's current Boolean state, so the new state is its negation; a
          // checked row yields false.
          boolean eventRowHasEnabledState = !(Boolean) tree.getValueAt(rowIndex, columnIndex);
          handled: {
            if (!node.isSelectable()) {
              // group node: apply the new state to its children
              node.setExpanded(eventRowHasEnabledState);
              node.getChildren().forEach(x -> setAffected.accept(x, eventRowHasEnabledState));
              if (prefix != null) {
                // With a non-null base path a group click stops after its children; with a null
                // one it goes on to the ctrl/alt handling and then the node itself.
                break handled;
              }
            }
            if (e.isControlDown() || e.isAltDown()) {
              // entry clicked with ctrl or alt
              setAffected.accept(node, e.isControlDown());
              ToggleModel exception = lookupEntry(node);
              Iterator iterator = owner.entries.values().iterator();
              boolean checkNext = prefix != null;
              while (true) {
                if (checkNext && !iterator.hasNext()) {
                  if (prefix == null) {
                    break;
                  }
                  // With a non-null base path this skips the final setAffected, so the clicked
                  // entry keeps the ctrl state; with a null one the loop break falls through and
                  // the entry takes eventRowHasEnabledState instead.
                  break handled;
                }
                ToggleModel item = (ToggleModel) iterator.next();
                // check/uncheck everything else
                if (item != exception) {
                  // Other entries become enabled when alt is held and disabled under ctrl alone.
                  item.setEnabled(e.isAltDown());
                }
                checkNext = true;
              }
            }
            // apply the new state to the clicked node
            setAffected.accept(node, eventRowHasEnabledState);
          }
          // The tree stays disabled until the reload future completes normally and thenRun
          // re-enables it.
          tree.setEnabled(false);
          tree.repaint();
          CompletableFuture<?> reload = owner.reloadAsync();
          reload.thenRun(() -> tree.setEnabled(true));
        }
        break;
      default:
        break;
    }
  }

  private ToggleModel lookupEntry(TreeNode node) {
    String value = (String) node.getValue();
    return owner.getEntry(value);
  }
}
