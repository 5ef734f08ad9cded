/*
 * Contract for annotations that load and save a style, draw under a transform, report completion
 * and test clip intersection and hits; getPriority defaults to 0.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public interface Annotation {
    void loadStyle();
    @Deprecated void saveStyle();

    void draw(final Graphics graphics, final AffineTransform affineTransform, boolean c);

    AnnotationType getType();
    boolean isComplete();
    boolean intersectsClip();
    boolean hitTest(final Graphics2D graphics, AffineTransform affineTransform, boolean b);

    default int getPriority() {
        return 0;
    }
}
