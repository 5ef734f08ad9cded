package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {
    final PopupHost owner;

    ShownListener(PopupHost owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {

    }
}
