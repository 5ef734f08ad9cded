package unnamed;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Whether the window system composes translucent windows.
 */
public final class Compositor {

	private Compositor() {
	}

	/** Whether windows of this screen can be translucent. */
	public static boolean usesTransparency() {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
	}

	/** Same as {@link #usesTransparency()}. */
	public static boolean isEnabled() {
		return usesTransparency();
	}
}
