package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogRelocatingListener extends ComponentAdapter {

    final FloatingWindow dialog;

    DialogRelocatingListener(FloatingWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {
        dialog.setLocationRelativeTo(dialog.owner);
        dialog.dirty = false;
    }

}
