/*
 * Submits the input field's current text to the frame's dialog each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextSubmitListener implements ActionListener {
   final DialogTestFrame owner;

   TextSubmitListener(DialogTestFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.dialog.submit(this.owner.inputField.getText());
   }
}
