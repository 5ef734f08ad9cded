package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * The context of a run without a display: messages go to the log, questions are answered no, and
 * no window is opened.
 */
public class HeadlessContext extends AppContext2 {

	/**
	 * Whether a run with these arguments is a run without windows: the graphics environment of
	 * this machine has no display.
	 */
	public static boolean matches(String[] args) {
		return GraphicsEnvironment.isHeadless();
	}

	@Override
	public boolean isHeadless() {
		return true;
	}

	@Override
	public boolean initializeToolkit() {
		return false;
	}
}
