/*
 * Lets a lambda written for BiConsumer's accept serve as a painter; paint only forwards the
 * graphics context and transform to accept.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.function.BiConsumer;

@FunctionalInterface
public interface GraphicsPainter extends BiConsumer<Graphics2D, AffineTransform> {
    default void paint(Graphics2D graphics, AffineTransform transform)
    {
		this.accept(graphics, transform);
    }
}
