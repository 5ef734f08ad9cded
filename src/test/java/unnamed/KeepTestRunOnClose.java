package unnamed;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowListener;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Keeps the test run going when a test closes the main window it started: closing the window ends the
 * program (its {@link ExitOnClosedListener}, tried in a process of its own by MainLauncherTest), so in
 * the test run the listener is taken off each main window as it shows. Registered for every test class
 * (META-INF/services, junit-platform.properties).
 */
public class KeepTestRunOnClose implements BeforeAllCallback {

	static {
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			if (event.getSource() instanceof ApplicationFrame frame) {
				for (WindowListener listener : frame.getWindowListeners()) {
					if (listener instanceof ExitOnClosedListener) {
						frame.removeWindowListener(listener);
					}
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	@Override
	public void beforeAll(ExtensionContext context) {
	}
}
