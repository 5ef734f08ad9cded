package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Selects the initial language in the language dialog when the dialog gets the focus.
 */
class DialogFocusListener extends WindowAdapter {

	final DialogHostB owner;

	DialogFocusListener(DialogHostB owner) {
		this.owner = owner;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		owner.populateLanguages();
	}
}
