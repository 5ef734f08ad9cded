package unnamed;

import javax.swing.WindowConstants;

/**
 * The buttons of a dialog panel ({@link DialogPanel}), and whether its window may be closed directly.
 */
public enum ButtonType {
	NONE(true),
	NONE_CLOSE(true),
	OK(false),
	OK_CLOSE(true),
	VALIDATE_CANCEL(false),
	YES_NO(false),
	YES_NO_CANCEL(false);

	private final boolean closable;

	ButtonType(boolean closable) {
		this.closable = closable;
	}

	/** What closing the window does: it closes the dialog, unless the dialog's buttons must answer it. */
	public int getCloseOperation() {
		return closable ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE;
	}
}
