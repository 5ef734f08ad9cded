/*
 * Drag-and-drop autoscroll that moves the component's nearest JViewport ancestor when the cursor
 * comes within triggerInsets of an edge of the visible area, stepping by scrollInsets and clamping
 * so the view stays inside the component. The cursor and the view position share the component's
 * coordinates.
 */
package unnamed;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.Autoscroll;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class ViewportAutoscroller implements Autoscroll {
	Component component;
	Insets triggerInsets;
	Insets scrollInsets;

	/**
	 * Uses the same insets both to trigger scrolling and to size each step.
	 */
	public ViewportAutoscroller(Component component, Insets insets) {
		this(component, insets, insets);
	}

	public ViewportAutoscroller(Component component, Insets triggerInsets, Insets scrollInsets) {
		this.component = component;
		this.triggerInsets = triggerInsets;
		this.scrollInsets = scrollInsets;
	}

	@Override
	public void autoscroll(Point cursorLocn) {
		String currentName = DraggableTreeTable.getCurrentName();
		JViewport viewport = this.getViewport();
		Point newPos = null;
		if (viewport == null) {
			return;
		}

		Point viewportPos = viewport.getViewPosition();
		int height = viewport.getExtentSize().height;
		int width = viewport.getExtentSize().width;
		// Example: view y 100, cursor y 110, top trigger 20 gives 10 < 20, so with a top step of
		// 40 the view moves to y 60; a view near 0 stops at 0.
		if (cursorLocn.y - viewportPos.y < this.triggerInsets.top) {
			newPos = new Point(viewportPos.x, Math.max(viewportPos.y - this.scrollInsets.top, 0));
			viewport.setViewPosition(newPos);
			// While a current name is set, only the first matching edge scrolls. Otherwise several
			// edges may move in one call, and a horizontal move keeps any vertical move already made.
			if (currentName != null) {
				return;
			}
		}

		// Example: view y 100, extent 300, cursor y 390, bottom trigger 20 gives 10 < 20; a step
		// of 40 and a component height of 1000 give min(140, 700) = 140.
		if (viewportPos.y + height - cursorLocn.y < this.triggerInsets.bottom) {
			// Clamped to component height minus extent, and never below 0 when the component
			// is shorter than the viewport.
			newPos = new Point(viewportPos.x, Math.max(Math.min(viewportPos.y + this.scrollInsets.bottom, this.component.getHeight() - height), 0));
			viewport.setViewPosition(newPos);
			if (currentName != null) {
				return;
			}
		}

		if (cursorLocn.x - viewportPos.x < this.triggerInsets.left) {
			newPos = new Point(Math.max(viewportPos.x - this.scrollInsets.left, 0), viewport.getViewPosition().y);
			viewport.setViewPosition(newPos);
			if (currentName != null) {
				return;
			}
		}

		if (viewportPos.x + width - cursorLocn.x < this.triggerInsets.right) {
			newPos = new Point(Math.max(Math.min(viewportPos.x + this.scrollInsets.right, this.component.getWidth() - width), 0), viewport.getViewPosition().y);
			viewport.setViewPosition(newPos);
		}
	}

	/**
	 * Insets as large as the component on every side make the whole component an autoscroll
	 * region, leaving the finer edge test to triggerInsets.
	 */
	@Override
	public Insets getAutoscrollInsets() {
		int h = this.component.getHeight();
		int w = this.component.getWidth();
		return new Insets(h, w, h, w);
	}

	/**
	 * Null when the component has no JViewport ancestor, in which case autoscroll does nothing.
	 */
	JViewport getViewport() {
		return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this.component);
	}
}
