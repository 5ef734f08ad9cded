package unnamed;

import java.awt.Composite;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * How a shape is painted: the paint, stroke and composite of its fill and of its outline, and the
 * paint used while it is highlighted. A null paint leaves that part unpainted; a null stroke or
 * composite keeps the one of the graphics.
 */
public class RenderStyle {
    private final Paint fillPaint;
    private final Paint outlinePaint;
    private final Stroke fillStroke;
    private final Stroke outlineStroke;
    private final Composite fillComposite;
    private final Composite outlineComposite;
    private final Paint highlightPaint;

    public RenderStyle(Paint fillPaint, Paint outlinePaint, Stroke fillStroke, Stroke outlineStroke,
            Composite fillComposite, Composite outlineComposite, Paint highlightPaint) {
        this.fillPaint = fillPaint;
        this.outlinePaint = outlinePaint;
        this.fillStroke = fillStroke;
        this.outlineStroke = outlineStroke;
        this.fillComposite = fillComposite;
        this.outlineComposite = outlineComposite;
        this.highlightPaint = highlightPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    public Stroke getFillStroke() {
        return fillStroke;
    }

    public Stroke getOutlineStroke() {
        return outlineStroke;
    }

    public Composite getFillComposite() {
        return fillComposite;
    }

    public Composite getOutlineComposite() {
        return outlineComposite;
    }

    public Paint getHighlightPaint() {
        return highlightPaint;
    }
}
