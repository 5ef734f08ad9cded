/*
 * Enables the owner's modeBox and viewButton while the source radio button is selected and
 * disables them when it is not. Either control that is still null is skipped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioEnableListener implements ActionListener {
   final RecordSearchFrame owner;

   RadioEnableListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      boolean selected = ((JRadioButton)event.getSource()).isSelected();
      if (this.owner.modeBox != null) {
         this.owner.modeBox.setEnabled(selected);
      }

      if (this.owner.viewButton != null) {
         this.owner.viewButton.setEnabled(selected);
      }
   }
}
