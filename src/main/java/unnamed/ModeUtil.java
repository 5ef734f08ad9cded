package unnamed;

/**
 * Tests on the modes of the tools.
 */
public final class ModeUtil {

	private ModeUtil() {
	}

	/** Whether the mode moves or turns elements. */
	public static boolean isTransformMode(RenderMode mode) {
		return mode == RenderMode.TRANSLATE || mode == RenderMode.ROTATE;
	}
}
