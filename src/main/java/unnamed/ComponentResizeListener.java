package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the recording dialog out again when it is resized.
 */
class ComponentResizeListener extends ComponentAdapter {
    private final RecordingDialog owner;

    ComponentResizeListener(RecordingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        owner.revalidate();
        owner.repaint();
    }
}
