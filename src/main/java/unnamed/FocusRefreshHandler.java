/*
 * Relays window focus gains and losses of a BaseFrame to the frame's own focus tracker. Each
 * handler checks for a null tracker first, so a frame that has no tracker simply ignores focus
 * changes.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusRefreshHandler implements WindowFocusListener {
   final BaseFrame owner;

   FocusRefreshHandler(BaseFrame owner) {
      this.owner = owner;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      FocusTracker tracker = this.owner.getFocusTracker();
      if (tracker != null) {
         tracker.onFocusLost(this.owner);
      }
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      FocusTracker tracker = this.owner.getFocusTracker();
      if (tracker != null) {
         tracker.onFocusGained(this.owner);
      }
   }
}
