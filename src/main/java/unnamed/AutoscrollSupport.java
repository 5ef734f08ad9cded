package unnamed;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Scrolls a component while something is dragged near its edges: the insets are the width of the
 * border bands in which the drag scrolls.
 */
public class AutoscrollSupport {

	private final JComponent component;
	private final Insets insets;

	public AutoscrollSupport(JComponent component, Insets insets) {
		this.component = component;
		this.insets = insets;
	}

	public Insets getAutoscrollInsets() {
		Rectangle visible = component.getVisibleRect();
		return new Insets(visible.y + insets.top, visible.x + insets.left,
				component.getHeight() - visible.y - visible.height + insets.bottom,
				component.getWidth() - visible.x - visible.width + insets.right);
	}

	/**
	 * Scrolls so that the band around the point becomes visible.
	 */
	public void autoscroll(Point point) {
		Rectangle target = new Rectangle(point.x - insets.left, point.y - insets.top,
				insets.left + insets.right, insets.top + insets.bottom);
		component.scrollRectToVisible(target);
	}
}
