package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Relays the frame's own focus changes to its dispatcher.
 */
class FocusRefreshHandler implements WindowFocusListener {
   final BaseFrame owner;

   FocusRefreshHandler(BaseFrame owner) {
      this.owner = owner;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.owner.dispatcher.onFocusLost(this.owner);
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.owner.dispatcher.onFocusGained(this.owner);
   }
}
