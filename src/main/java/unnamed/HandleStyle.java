package unnamed;

import java.awt.AlphaComposite;
import java.awt.Composite;

/**
 * The composites the handles of a shape are drawn with: the active handle opaque, the others half
 * transparent.
 */
public final class HandleStyle {

	public static final Composite ACTIVE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
	public static final Composite NORMAL = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	private HandleStyle() {
	}
}
