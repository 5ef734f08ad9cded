package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Moves the undecorated setup window with the mouse dragged from where it was pressed
 * ({@link FramePressListener}).
 */
class FrameDragListener extends MouseMotionAdapter {

	final SetupFrame owner;

	FrameDragListener(SetupFrame owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point start = SetupFrame.dragStart;
		if (start == null) {
			return;
		}
		Point location = owner.getLocation();
		owner.setLocation(location.x + e.getX() - start.x, location.y + e.getY() - start.y);
	}
}
