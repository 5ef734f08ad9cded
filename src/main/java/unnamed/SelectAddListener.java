package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Links the new item to the chosen key in both directions.
 */
class SelectAddListener implements ActionListener {
   final PickerFrame owner;

   SelectAddListener(PickerFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String name = (String)this.owner.nameCombo.getSelectedItem();
      CameraKey key = this.owner.itemMap.get(name);
      if (key != null) {
         this.owner.newItem.setKey(key);
         key.getLinkedRecords().add(this.owner.newItem);
      }

      // The window is hidden even when no key matched.
      this.owner.setVisible(false);
   }
}
