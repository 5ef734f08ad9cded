/*
 * Sets the main frame's busy flag when its window gains focus and clears it when focus is lost, so
 * the flag follows focus.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusTracker implements WindowFocusListener {
   final MainFrame owner;

   WindowFocusTracker(MainFrame owner) {
      this.owner = owner;
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.owner.busy = true;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.owner.busy = false;
   }
}
