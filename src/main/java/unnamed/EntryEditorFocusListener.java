/*
 * Reports window focus gains and losses of an EntryEditorFrame to the focus tracker of the
 * Document5 passed in at construction. The tracker is fetched anew from the document on each
 * event.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class EntryEditorFocusListener implements WindowFocusListener {
   final EntryEditorFrame owner;
   private final Document5 document;

   EntryEditorFocusListener(EntryEditorFrame owner, Document5 document) {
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
