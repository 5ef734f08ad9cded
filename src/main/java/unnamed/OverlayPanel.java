package unnamed;

import javax.swing.JPanel;

/**
 * The panel of the position fields of the point editor.
 */
class OverlayPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	final PointEditorPanel owner;

	OverlayPanel(PointEditorPanel owner) {
		this.owner = owner;
		setOpaque(false);
	}
}
