/*
 * Reports window focus gains and losses of an EntryFrame to the focus tracker of that frame's own
 * store, which is looked up at each event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class EntryFrameFocusListener implements WindowFocusListener {
   final EntryFrame owner;

   EntryFrameFocusListener(EntryFrame owner) {
      this.owner = owner;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.owner.store.getFocusTracker().onFocusLost(this.owner);
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.owner.store.getFocusTracker().onFocusGained(this.owner);
   }
}
