package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stops drawing the scene of a scene frame while the frame is iconified, and releases the scene when
 * the frame is closed.
 */
class SceneFrameWindowListener extends WindowAdapter {

	final SceneFrame owner;

	SceneFrameWindowListener(SceneFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowIconified(WindowEvent e) {
		owner.getScene().stopRendering();
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		owner.getScene().setRendering(true);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		owner.getScene().dispose();
	}
}
