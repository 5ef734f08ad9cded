package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Draws the label of a view in its upper left corner, over the rendered frame, and redraws the view
 * when it is told about an event of the view.
 */
public class OverlayPainter implements Renderer2, DataListener {

	private static final int MARGIN = 6;

	private final Viewport2 view;

	public OverlayPainter(Viewport2 view) {
		this.view = view;
		if (view != null) {
			view.addOverlay(this);
			view.addDataListener(this);
		}
	}

	@Override
	public boolean render(Graphics2D g, ViewMode mode, Viewport2 scene) {
		String label = scene != null ? scene.getLabel() : null;
		if (label == null || label.isEmpty()) {
			return false;
		}
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(scene.getCanvas().getForegroundColor() != null ? scene.getCanvas().getForegroundColor() : Color.WHITE);
		g.drawString(label, MARGIN, MARGIN + metrics.getAscent());
		return true;
	}

	@Override
	public boolean isVisibleIn(Viewport2 scene) {
		return scene == view;
	}

	@Override
	public boolean accepts(DataEvent event) {
		return event != null && event.getScene() == view;
	}

	@Override
	public void onEvent(DataEvent event) {
		if (accepts(event)) {
			view.repaint();
		}
	}
}
