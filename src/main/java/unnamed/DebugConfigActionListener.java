/*
 * An action listener kept with a DebugConfig owner; its actionPerformed is empty, so firing it
 * changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DebugConfigActionListener implements ActionListener {
   final DebugConfig owner;

   DebugConfigActionListener(DebugConfig owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
