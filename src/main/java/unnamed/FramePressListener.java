package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Notes where the mouse was pressed on the undecorated setup window, the start of a drag that
 * moves it ({@link FrameDragListener}).
 */
class FramePressListener extends MouseAdapter {

	final SetupFrame owner;

	FramePressListener(SetupFrame owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		SetupFrame.dragStart = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		SetupFrame.dragStart = null;
	}
}
