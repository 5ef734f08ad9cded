package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the rows of an information panel out again when the panel is resized or shown.
 */
public class InfoPanelComponentListener extends ComponentAdapter {

	private final InfoPanel panel;

	public InfoPanelComponentListener(InfoPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		panel.refresh();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		panel.refresh();
	}
}
