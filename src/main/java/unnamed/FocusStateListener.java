/*
 * Keeps the StringEditor's editing flag and key-filter registration in step with focus. Gaining
 * focus sets the flag and adds the owner's listener to the app context; losing focus reverses
 * both. Without a context instance, only the flag changes.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusStateListener implements FocusListener {
   final StringEditor owner;

   FocusStateListener(StringEditor owner) {
      this.owner = owner;
   }

   @Override
   public void focusLost(FocusEvent event) {
      this.owner.editing = false;
      AppContext.findInstance().ifPresent((context) -> {
         context.removeKeyFilter(this.owner.listener);
      });
   }

   @Override
   public void focusGained(FocusEvent event) {
      this.owner.editing = true;
      AppContext.findInstance().ifPresent((context) -> {
         context.addKeyFilter(this.owner.listener);
      });
   }
}
