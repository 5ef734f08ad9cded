/*
 * Shows and enables six controls of a RecordSearchFrame together when the source checkbox is
 * ticked, and hides and disables them together when it is cleared.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckboxVisibilityListener implements ActionListener {
   final RecordSearchFrame owner;

   CheckboxVisibilityListener(RecordSearchFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The cast assumes this listener is registered only on a JCheckBox; any other event source
      // throws ClassCastException.
      boolean selected = ((JCheckBox)event.getSource()).isSelected();
      this.owner.statusLabel.setVisible(selected);
      this.owner.statusLabel.setEnabled(selected);
      this.owner.oneCombo.setVisible(selected);
      this.owner.oneCombo.setEnabled(selected);
      this.owner.editButton.setVisible(selected);
      this.owner.editButton.setEnabled(selected);
      this.owner.infoLabel.setVisible(selected);
      this.owner.infoLabel.setEnabled(selected);
      this.owner.twoCombo.setVisible(selected);
      this.owner.twoCombo.setEnabled(selected);
      this.owner.deleteButton.setVisible(selected);
      this.owner.deleteButton.setEnabled(selected);
   }
}
