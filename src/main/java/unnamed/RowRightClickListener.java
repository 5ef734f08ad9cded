/*
 * On a right-button press while the main frame's status monitor window is not visible, selects the
 * table row under the pointer and asks the owning dialog to show its popup for that event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class RowRightClickListener extends MouseAdapter {

  final EntryTableDialog owner;
  private final JTable table;

  RowRightClickListener(EntryTableDialog owner, JTable table) {
    this.owner = owner;
    this.table = table;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Timeline model = MainFrame6.getInstance().getStatusMonitor();
    if (SwingUtilities.isRightMouseButton(e) && !model.isWindowVisible()) {
      // select the row under the mouse cursor and show its menu
      int r = table.rowAtPoint(e.getPoint());
      // rowAtPoint gives -1 outside the rows, so a press in empty table space does nothing.
      if (r >= 0 && r < table.getRowCount()) {
        table.setRowSelectionInterval(r, r);
        owner.showPopup(e);
      }
    }
  }

}
