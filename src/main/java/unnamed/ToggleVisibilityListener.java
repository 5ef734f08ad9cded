/*
 * Shows the primary component and hides the secondary when the toggle is selected, and the reverse
 * when it is not, so one of the two is visible after each action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleVisibilityListener implements ActionListener {
   final ToggleHost owner;

   ToggleVisibilityListener(ToggleHost owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      boolean selected = this.owner.toggle.isSelected();
      this.owner.primary.setVisible(selected);
      this.owner.secondary.setVisible(!selected);
   }
}
