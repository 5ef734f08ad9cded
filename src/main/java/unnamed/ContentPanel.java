package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The panel that holds the content of a dialog.
 */
public class ContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Component owner;

	/** A panel of the dialog's content; it is double-buffered. */
	public ContentPanel(Component owner) {
		super(true);
		this.owner = owner;
	}

	/** A panel of content of no particular dialog. */
	public ContentPanel(boolean doubleBuffered) {
		super(doubleBuffered);
		this.owner = null;
	}

	/** The dialog the panel belongs to, or null. */
	public Component getOwner() {
		return owner;
	}
}
