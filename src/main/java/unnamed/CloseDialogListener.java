package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Hides the passed dialog without disposing of it.
 */
class CloseDialogListener implements ActionListener {
   final SelectDialog owner;
   private final JFrame dialog;

   CloseDialogListener(SelectDialog owner, JFrame dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
