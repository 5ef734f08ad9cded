/*
 * Key filter that never matches key events and never reports itself active. It accepts a click
 * event only when the event is not ignored and matches the owner's filter.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ClickKeyFilter implements KeyFilter {
   final FilterContext owner;

   ClickKeyFilter(FilterContext owner) {
      this.owner = owner;
   }

   @Override
   public boolean matchesKey(KeyEvent event) {
      return false;
   }

   @Override
   public boolean isActive2() {
      return false;
   }

   @Override
   public boolean accepts(ClickEvent event) {
      return event.isIgnored() ? false : event.matches(this.owner.filter);
   }
}
