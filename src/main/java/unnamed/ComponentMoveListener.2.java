package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentMoveListener extends ComponentAdapter {
    private final ComponentHost host;
    final SecondaryFrame owner;

    ComponentMoveListener(SecondaryFrame owner, ComponentHost host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (host.getSecondaryFrame() != null && host.getSecondaryFrame().isVisible()) {
            host.getSecondaryFrame().refreshAlwaysOnTop(host.getFrame());
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        if (host.getSecondaryFrame() != null && host.getSecondaryFrame().isVisible()) {
            host.getSecondaryFrame().refreshAlwaysOnTop(host.getFrame());
        }

    }
}
