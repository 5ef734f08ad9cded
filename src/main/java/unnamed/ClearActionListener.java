/*
 * An action listener kept with a ClearAction owner; its actionPerformed is empty, so firing it
 * changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
   final ClearAction owner;

   ClearActionListener(ClearAction owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
