package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

/**
 * A click on the path label of the error window opens the folder of the checked file.
 */
class PathMouseHandler extends MouseAdapter {

	final ErrorDialog owner;
	private final Controller controller;

	PathMouseHandler(ErrorDialog owner, Controller controller) {
		this.owner = owner;
		this.controller = controller;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Path path = controller.getPath();
		if (path != null) {
			FileUtil.open(path.getParent() != null ? path.getParent() : path);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.frame.setCursor(Cursor.getDefaultCursor());
	}
}
