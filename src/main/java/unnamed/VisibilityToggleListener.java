/*
 * Flips the dialog's visibility on each action, showing it when hidden and hiding it when shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisibilityToggleListener implements ActionListener {
   final DialogTestFrame owner;

   VisibilityToggleListener(DialogTestFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.dialog.setVisible(!this.owner.dialog.isVisible());
   }
}
