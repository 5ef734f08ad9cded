package unnamed;

import javax.swing.JPopupMenu;

/**
 * JPopupMenu used by NotificationTray.
 * Exceptions thrown while showing or hiding the menu are logged instead of
 * propagated, and the owner's reference to this menu is cleared when it is hidden.
 */
@SuppressWarnings("serial")
class ContextMenuGuard extends JPopupMenu {

	final NotificationTray owner;

	ContextMenuGuard(NotificationTray t) {
		this.owner = t;
	}

	private static final String errorMessage =
			"".intern();

	@Override
	public void setVisible(boolean visible) {
		try {
			super.setVisible(visible);
		} catch (Exception e) {
			// Log the failure instead of propagating it.
			Log.LOG.error(errorMessage);
			Log.LOG.error(Log.stackTraceOf(e));
		}
		if (!visible && owner.popupMenu == this) {
			owner.popupMenu = null;
		}
	}

}
