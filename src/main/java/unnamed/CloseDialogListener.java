/*
 * Hides the frame given at construction whenever the action fires; setVisible(false) leaves the
 * frame intact so it can be shown again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class CloseDialogListener implements ActionListener {
   final MouseAdapterListener owner;

   private final JFrame dialog;

   CloseDialogListener(MouseAdapterListener ref, JFrame frame) {
      owner = ref;
      dialog = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
