package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class SelectDialogOkListener implements ActionListener {
    final MouseAdapterListener owner;

    private final Record2 target;
    private final int index;
    private final JFrame dialog;

    SelectDialogOkListener(MouseAdapterListener ref, Record2 record, int row, JFrame frame) {
        owner = ref;
        target = record;
        index = row;
        dialog = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String item = (String) owner.window.choiceCombo.getSelectedItem();
        CameraKey cameraKey = owner.window.itemMap.get(item);
        target.cameraKey = cameraKey;
        owner.window.tableModel.setValueAt( target.cameraKey.getName(), index, 2);

        dialog.setVisible(false);
    }
}
