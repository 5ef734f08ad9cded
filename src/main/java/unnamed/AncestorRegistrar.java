/*
 * Ties the spinner's registration in Options to whether the component is attached to a displayed
 * hierarchy. It registers the owner's observer for its formatter when an ancestor is added and
 * removes it when one is removed.
 */
package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorRegistrar implements AncestorListener {
   final DecimalSpinner owner;

   AncestorRegistrar(DecimalSpinner owner) {
      this.owner = owner;
   }

   @Override
   public void ancestorRemoved(AncestorEvent event) {
      Options.removeObserver(this.owner.observer, this.owner.formatter);
   }

   @Override
   public void ancestorMoved(AncestorEvent event) {
   }

   @Override
   public void ancestorAdded(AncestorEvent event) {
      Options.addObserver2(this.owner.observer, new Category4[]{this.owner.formatter});
   }
}
