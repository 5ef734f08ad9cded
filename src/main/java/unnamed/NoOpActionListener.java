/*
 * Action listener tied to a RecordSearchFrame whose handler ignores every event it receives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener implements ActionListener {
   final RecordSearchFrame owner;

   NoOpActionListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
