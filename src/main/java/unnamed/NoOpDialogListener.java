/*
 * Action listener tied to a MouseAdapterListener whose handler takes no action on any event it
 * receives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpDialogListener implements ActionListener {
   final MouseAdapterListener owner;

   NoOpDialogListener(MouseAdapterListener ref) {
      owner = ref;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
