/*
 * Key filter that matches key events only while the spinner editor's state is enabled; it never
 * reports itself active.
 */
package unnamed;

import java.awt.event.KeyEvent;

class SpinnerKeyFilter implements KeyFilter {
   final SpinnerEditor owner;

   SpinnerKeyFilter(SpinnerEditor owner) {
      this.owner = owner;
   }

   @Override
   public boolean matchesKey(KeyEvent event) {
      return SpinnerEditor.stateOf(this.owner).enabled;
   }

   @Override
   public boolean isActive2() {
      return false;
   }
}
