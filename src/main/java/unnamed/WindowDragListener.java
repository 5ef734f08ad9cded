/*
 * Drags SetupFrame with the pointer: each drag event places the window at the pointer's screen
 * position minus SetupFrame.dragStart, so the grab offset stays fixed.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class WindowDragListener implements MouseMotionListener {
	final SetupFrame window;

	WindowDragListener(SetupFrame window) {
		this.window = window;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getLocationOnScreen();
		window.setLocation(p.x - SetupFrame.dragStart.x, p.y - SetupFrame.dragStart.y);

	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}
}
