/*
 * Listener that re-centers the about dialog over its owner each time the dialog is shown; hiding
 * it does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogCenteringListener extends ComponentAdapter{
	final AboutDialog dialog;

	DialogCenteringListener(AboutDialog aboutDialog) {
		dialog = aboutDialog;
	}
	@Override
	public void componentShown(ComponentEvent evt) {
			dialog.setLocationRelativeTo(dialog.owner);
	}
	@Override
	public void componentHidden(ComponentEvent evt) {
	}

}
