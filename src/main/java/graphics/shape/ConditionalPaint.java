/*
 * Picks between two paints on every call, using a condition it checks each time: resolve returns
 * the primary paint while the condition holds and the fallback otherwise, passing
 * PaintUtils.TRANSPARENT to firstNonNull as the second choice. Transparency and paint contexts
 * both come from the resolved paint, so if the condition flips between calls they can come from
 * different paints.
 */
package graphics.shape;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.function.BooleanSupplier;

import annotations2.TypeUseAnnotation;
import unnamed.CollectionUtil;

final class ConditionalPaint implements Paint {
    private final BooleanSupplier condition;
    private final Paint fallback;
    private final Paint primary;

    /**
     * Argument order is condition, fallback, primary; PaintUtils.conditional reorders its
     * true-then-false arguments to match.
     */
    ConditionalPaint(BooleanSupplier condition, Paint fallback, Paint aPrimary) {
        this.condition = condition;
        this.fallback = fallback;
        primary = aPrimary;
    }

    @Override
    public int getTransparency() {
        Paint aThis = resolve();
        return aThis != null ? aThis.getTransparency() : Transparency.TRANSLUCENT;
    }

    @java.lang.Override
    public PaintContext createContext(ColorModel cm,
            Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        return resolve().createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public @TypeUseAnnotation Paint resolve() {
        return CollectionUtil.firstNonNull(condition.getAsBoolean() ? primary : fallback, PaintUtils.TRANSPARENT);
    }
}
