/*
 * Looks up the name chosen in nameCombo in itemMap and, if it is found, joins the key and the
 * owner's store. The frame is hidden either way, so an unknown name just closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Links the store to the chosen key in both directions.
 */
class SelectAddListener implements ActionListener {
   final RecordSearchFrame owner;

   SelectAddListener(RecordSearchFrame ref) {
      owner = ref;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String item = (String) owner.nameCombo.getSelectedItem();
      CameraKey cameraKey = owner.itemMap.get(item);
      if (cameraKey != null) {
         owner.store.attach(cameraKey);
         cameraKey.getLinks().add(owner.store);
      }

      this.owner.setVisible(false);
   }
}
