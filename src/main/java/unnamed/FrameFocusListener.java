package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * The detection window filters the keys of the session while it has the focus.
 */
class FrameFocusListener implements WindowFocusListener {

	final MainFrame4 owner;

	FrameFocusListener(MainFrame4 owner) {
		this.owner = owner;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		AppContext context = AppContext.getInstance();
		if (context != null) {
			context.addKeyFilter(owner);
		}
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		AppContext context = AppContext.getInstance();
		if (context != null) {
			context.removeKeyFilter(owner);
		}
	}
}
