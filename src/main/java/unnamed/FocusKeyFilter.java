/*
 * Key filter that matches key events only while the owning StringEditor's editing flag is set; it
 * never reports itself active.
 */
package unnamed;

import java.awt.event.KeyEvent;

class FocusKeyFilter implements KeyFilter {
   final StringEditor owner;

   FocusKeyFilter(StringEditor owner) {
      this.owner = owner;
   }

   @Override
   public boolean matchesKey(KeyEvent event) {
      return this.owner.editing;
   }

   @Override
   public boolean isActive2() {
      return false;
   }
}
