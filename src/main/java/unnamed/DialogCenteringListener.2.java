package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogCenteringListener extends ComponentAdapter {
    final AboutDialog dialog;

    DialogCenteringListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {
        dialog.setLocationRelativeTo(dialog.owner);
    }

}
