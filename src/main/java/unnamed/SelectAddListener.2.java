package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAddListener implements ActionListener {
    final MainFrame8 owner;

    SelectAddListener(MainFrame8 ref) {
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
        owner.setVisible(false);
    }
}
