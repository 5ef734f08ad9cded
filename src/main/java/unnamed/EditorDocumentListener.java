/*
 * Calls the owner's applyFilter on every change, insertion or removal in the document it listens
 * to, so the editor model re-filters after each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorDocumentListener implements DocumentListener {
   final EditorModel owner;

   EditorDocumentListener(EditorModel owner) {
      this.owner = owner;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.owner.applyFilter();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.owner.applyFilter();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.owner.applyFilter();
   }
}
