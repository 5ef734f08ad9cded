/*
 * Reports window focus gains and losses of a MainFrame5 to the focus tracker of the Document5
 * given at construction, fetching the tracker anew at each event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class MainFrameFocusListener implements WindowFocusListener {
   final MainFrame5 owner;
   private final Document5 document;

   MainFrameFocusListener(MainFrame5 owner, Document5 document) {
      this.owner = owner;
      this.document = document;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.document.getFocusTracker().onFocusLost(this.owner);
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.document.getFocusTracker().onFocusGained(this.owner);
   }
}
