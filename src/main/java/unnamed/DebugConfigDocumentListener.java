/*
 * Calls the owner's refresh on every change, insertion or removal in the document it listens to,
 * so the DebugConfig view follows each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DebugConfigDocumentListener implements DocumentListener {
   final DebugConfig owner;

   DebugConfigDocumentListener(DebugConfig owner) {
      this.owner = owner;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.refresh();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.refresh();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.refresh();
   }
}
