package unnamed;

import java.awt.AlphaComposite;
import java.awt.Composite;

/**
 * The composites the planar elements are drawn with: the active element opaque, the others
 * half transparent.
 */
public final class CompositeStyles {

	public static final Composite ACTIVE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
	public static final Composite REGULAR = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	private CompositeStyles() {
	}
}
