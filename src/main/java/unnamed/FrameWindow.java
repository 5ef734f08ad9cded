package unnamed;

import javax.swing.JFrame;

/**
 * The frame of the preview window.
 */
class FrameWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	final MainFrame owner;

	FrameWindow(MainFrame owner) {
		this.owner = owner;
	}
}
