/*
 * Renderer that fills the viewport, from its origin across its full width and height, with one
 * colour blended at a clamped alpha, and reports itself visible only while enabled.
 */
package unnamed;

import geometry.MutablePoint2d;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Fills the whole viewport with a solid color at the given alpha.
 * Can be disabled.
 */
public class FillPainter implements Renderer2
{

    private boolean enabled;
    /**
     * Starts black, but the constructor replaces it with the given colour.
     */
    private Color color=new Color(0,0,0);
    private float alpha;

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setColorAndAlpha(final Color color, final float alpha)
    {
        this.color = color;
        this.alpha = alpha;
    }

    public FillPainter(final Color color, final float alpha){
        this.enabled=true;
        this.alpha=alpha;
        this.color=color;
    }

    @Override
    public boolean render(final Graphics2D graphics, final ViewMode parameters, final Viewport2 viewport)
    {
        final MutablePoint2d primary=new MutablePoint2d(0.0D,0.0D);
        final int     w   =viewport.getWidth();
        final int     h   =viewport.getHeight();
        final FillMode   mode=FillMode.FILLED;
        final Paint  fill=null;
        final Stroke stroke=null;
        final Stroke mask=null;
        // Alpha is clamped into 0..1 before use: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        final AlphaComposite aComp= AlphaComposite.getInstance(AlphaComposite.SRC_OVER,Math.min(Math.max(alpha,0.0f),1.0f));
        Painter.drawRectangle(graphics, primary, w, h, mode, new RenderStyle(color, fill, stroke, mask, aComp,null,null));

        return false;
    }

    @Override
    public boolean isVisibleIn(final Viewport2 viewport)
    {
        // Ignores the viewport and depends only on the enabled flag.
        return enabled;
    }




}
