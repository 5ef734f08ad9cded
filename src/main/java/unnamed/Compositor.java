package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Whether the window system keeps the opacity of windows to itself.
 */
public final class Compositor {

	private Compositor() {
	}

	/**
	 * Whether a window of this screen keeps the opacity the window system gives it: true where windows
	 * can't be made translucent (no screen, or no compositing), so callers leave their opacity alone.
	 */
	public static boolean usesTransparency() {
		if (GraphicsEnvironment.isHeadless()) {
			return true;
		}
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		return !device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
	}

	/** Same as {@link #usesTransparency()}. */
	public static boolean isEnabled() {
		return usesTransparency();
	}
}
