package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays out a tool panel again when it is resized.
 */
class PanelResizeListener extends ComponentAdapter {

	final ToolPanelModel owner;

	PanelResizeListener(ToolPanelModel owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		owner.revalidate();
		owner.repaint();
	}
}
