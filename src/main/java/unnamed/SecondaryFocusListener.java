package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Keeps the secondary frame above the main frame when it gets the focus.
 */
class SecondaryFocusListener implements WindowFocusListener {

	final SecondaryFrame owner;

	SecondaryFocusListener(SecondaryFrame owner) {
		this.owner = owner;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		SecondaryFrame.refreshAlwaysOnTop(owner);
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
