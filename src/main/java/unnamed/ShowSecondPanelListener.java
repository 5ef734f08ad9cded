/*
 * Makes the owner's secondCombo visible whenever the action fires; nothing in this listener hides
 * it again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowSecondPanelListener implements ActionListener {
   final RecordSearchFrame owner;

   ShowSecondPanelListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.secondCombo.setVisible(true);
   }
}
