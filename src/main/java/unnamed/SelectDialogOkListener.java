/*
 * Applies the camera key chosen in the window's choiceCombo to one Record2 and shows the key's
 * name in the table row given at construction, then hides the dialog frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class SelectDialogOkListener implements ActionListener {
   final MouseAdapterListener owner;

   private final Record2 target;
   private final int index;
   private final JFrame dialog;

   SelectDialogOkListener(MouseAdapterListener ref, Record2 record, int row, JFrame frame) {
      owner = ref;
      target = record;
      index = row;
      dialog = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      String item = (String) owner.window.choiceCombo.getSelectedItem();
      CameraKey cameraKey = owner.window.itemMap.get(item);
      // A name missing from itemMap sets cameraKey to null, and the following getName call then
      // throws NullPointerException before the dialog is hidden.
      target.cameraKey = cameraKey;
      // Writes the chosen key's name into column 2 of the given row.
      owner.window.tableModel.setValueAt(target.cameraKey.getName(), index, 2);
      this.dialog.setVisible(false);
   }
}
