/*
 * Hides the owning RecordSearchFrame on any action through setVisible(false), without disposing
 * it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseWindowListener implements ActionListener {
   final RecordSearchFrame owner;

   CloseWindowListener(RecordSearchFrame ref) {
      owner = ref;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.setVisible(false);
   }
}
