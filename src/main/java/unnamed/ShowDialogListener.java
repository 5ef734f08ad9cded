/*
 * Shows the dialog held in the owning RecordSearchFrame's dialog field each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDialogListener implements ActionListener {
   final RecordSearchFrame owner;

   ShowDialogListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.dialog.setVisible(true);
   }
}
