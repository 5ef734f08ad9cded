package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Reports window focus gains and losses of an ItemPickerDialog to the focus tracker of the
 * dialog's session, which is read from the dialog at each event.
 */
class ItemPickerFocusListener implements WindowFocusListener {
   final ItemPickerDialog owner;

   ItemPickerFocusListener(ItemPickerDialog owner) {
      this.owner = owner;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.owner.session.getFocusTracker().onFocusLost(this.owner);
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.owner.session.getFocusTracker().onFocusGained(this.owner);
   }
}
