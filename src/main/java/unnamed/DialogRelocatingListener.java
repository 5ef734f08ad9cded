/*
 * Listener that positions the dialog relative to its owner and clears its dirty flag each time it
 * is shown; hiding does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogRelocatingListener extends ComponentAdapter{

   
	final DialogHostB dialog;
	DialogRelocatingListener(DialogHostB dialogHostB) {
		this.dialog = dialogHostB;
	}

	@Override
	public void componentShown(ComponentEvent evt) {
		this.dialog.setLocationRelativeTo(this.dialog.owner);
		this.dialog.dirty = false;
	}

	@Override
	public void componentHidden(ComponentEvent evt) {
	}
	
}
