/*
 * On each change event, sets the owner's toggle button tooltip to whatever text describeCurrentTab
 * returns at that moment.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TooltipUpdater implements ChangeListener {
   final MainFrame6 owner;

   TooltipUpdater(MainFrame6 owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.owner.toggleButton.setToolTipText(this.owner.describeCurrentTab());
   }
}
