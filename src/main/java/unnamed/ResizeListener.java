package unnamed;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Lays the component out again and repaints it when it is resized.
 */
public class ResizeListener extends ComponentAdapter {

	private final Component component;

	public ResizeListener(Component component) {
		this.component = component;
	}

	@Override
	public void componentResized(ComponentEvent event) {
		component.revalidate();
		component.repaint();
	}
}
