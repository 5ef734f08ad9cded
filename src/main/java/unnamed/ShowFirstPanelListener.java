/*
 * Makes the owner's firstCombo visible on any action; this listener never hides it again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowFirstPanelListener implements ActionListener {
   final RecordSearchFrame owner;

   ShowFirstPanelListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.firstCombo.setVisible(true);
   }
}
