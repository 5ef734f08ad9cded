package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window of a {@link SettingsDialog4} cancels it, as its cancel button does; the mode
 * it was opened with stays its mode.
 */
class WindowCloseHandler2 extends WindowAdapter {
	final SettingsDialog4 owner;

	WindowCloseHandler2(SettingsDialog4 owner, DisplayMode mode) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		owner.cancel();
	}
}
