/*
 * Reports window focus gains and losses of a RouteEditorFrame to the focus tracker of the Project5
 * given at construction, fetching the tracker anew at each event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class RouteEditorFocusListener implements WindowFocusListener {
   final RouteEditorFrame owner;
   private final Project5 document;

   RouteEditorFocusListener(RouteEditorFrame owner, Project5 document) {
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
