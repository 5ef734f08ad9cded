/*
 * Draws an ellipse annotation framed by two points, previewing it against the mouse position until
 * the second point is added. Points stay in model coordinates, and each draw maps them through the
 * view transform into the bounds pair. hitTest and intersectsClip then read that pair, so they see
 * whatever the latest draw computed. loadStyle and saveStyle copy fill, stroke and line width from
 * and to the owning dialog, and do nothing without one.
 */
package unnamed;

import geometry.MutablePoint2f;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CircleAnnotation extends AbstractPointAnnotation {
    private ScreenshotDialog dialog;

    /**
     * Default fill is black at alpha 3 of 255, almost invisible, until loadStyle replaces it.
     */
    private Color fillColor = new Color(0, 0, 0, 3);
    private Color strokeColor = Palette.AMBER;
    double sizeX = 5.0;
    double sizeY = 5.0;
    boolean flipped = false;
    boolean visible = true;
    private Point2D mousePoint = null;
    private int lineWidth;
    /**
     * Screen-space corners from the latest draw: index 0 holds the smaller x and y, index 1 the
     * larger; both are null before the first draw.
     */
    private Point2D[] bounds;

    public CircleAnnotation(final ScreenshotDialog dialog) {
        this.bounds = new Point2D[2];
        this.dialog = dialog;
    }

    @Override
    public void setMousePoint(final Point2D mouse) {
        this.mousePoint = mouse;
    }

    @Override
    public void loadStyle() {
        if (this.dialog != null) {
            this.fillColor = this.dialog.getFillColor();
            this.strokeColor = this.dialog.getStrokeColor();
            this.lineWidth = this.dialog.getLineWidth();
        }
    }

    @Override
    public void saveStyle() {
        if (this.dialog != null) {
            this.dialog.setStrokeColor(this.strokeColor);
            this.dialog.setFillColor(this.fillColor);
            this.dialog.setLineWidth(this.lineWidth);
        }
    }

    @Override
    public void draw(final Graphics g, final AffineTransform xForm, final boolean selected) {
        if (this.firstPoint == null) {
            return;
        }
        final Point2D mousePoint = this.mousePoint;
        final Graphics2D g2 = (Graphics2D) g;
        // Line width is multiplied by the transform's x scale so the outline grows with zoom, e.g.
        // width 2 at scale 1.5 gives a 3-unit stroke.
        final BasicStroke stroke = new BasicStroke((float) (this.lineWidth * xForm.getScaleX()));
        // Bounds are recomputed on every draw before use; updateBounds fails only without a first
        // point, which is already ruled out above.
        if (!this.updateBounds(mousePoint, xForm)) {
            return;
        }
        // Width and height are cut to whole units, e.g. a span of 10.7 becomes 10.
        final int sizeX = (int) (this.bounds[1].getX() - this.bounds[0].getX());
        final int sizeY = (int) (this.bounds[1].getY() - this.bounds[0].getY());
        Ellipse2D.Double shape = new Ellipse2D.Double(this.bounds[0].getX(), this.bounds[0].getY(), sizeX, sizeY);
        Painter.paintShape(g2, shape, this.strokeColor, stroke, this.fillColor, true, true, null);
        // Only a selected, finished ellipse gets corner handles; passing false makes hitTest just
        // paint them.
        if (selected && this.isComplete()) {
            this.hitTest((Graphics2D) g, xForm, false);
        }
    }

    // Paints the four corner handles; when asked, reports whether any of them was hit.
    @Override
    public boolean hitTest(final Graphics2D g2, final AffineTransform at, final boolean addAnnotation) {
        if (g2 == null) {
            return false;
        }
        // Handles are drawn half transparent.
        final AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        final RenderStyle renderStyle = new RenderStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0f), composite, null, null);
        final float handleSize = 15.0f;
        // Corners run top-left, top-right, bottom-right, bottom-left in screen order and come from
        // the bounds of an earlier draw.
        MutablePoint2f pt1 = new MutablePoint2f((float) this.bounds[0].getX(), (float) this.bounds[0].getY());
        MutablePoint2f pt2 = new MutablePoint2f((float) this.bounds[1].getX(), (float) this.bounds[0].getY());
        MutablePoint2f pt3 = new MutablePoint2f((float) this.bounds[1].getX(), (float) this.bounds[1].getY());
        MutablePoint2f pt4 = new MutablePoint2f((float) this.bounds[0].getX(), (float) this.bounds[1].getY());
        // In test mode the first handle that reports a hit ends the call, so handles after it are
        // not painted.
        if (addAnnotation) {
            if (Painter.paintHandle(true, null, g2, pt1, renderStyle, handleSize, at)) {
                return true;
            }
            if (Painter.paintHandle(true, null, g2, pt2, renderStyle, handleSize, at)) {
                return true;
            }
            if (Painter.paintHandle(true, null, g2, pt3, renderStyle, handleSize, at)) {
                return true;
            }
            if (Painter.paintHandle(true, null, g2, pt4, renderStyle, handleSize, at)) {
                return true;
            }
        }
        else {
            Painter.paintHandle(true, null, g2, pt1, renderStyle, handleSize, at);
            Painter.paintHandle(true, null, g2, pt2, renderStyle, handleSize, at);
            Painter.paintHandle(true, null, g2, pt3, renderStyle, handleSize, at);
            Painter.paintHandle(true, null, g2, pt4, renderStyle, handleSize, at);
        }
        return false;
    }

    /**
     * Rebuilds bounds in screen space from the first point and either the second point or, while
     * that is missing, the mouse. Min and max order them so dragging in any direction gives a
     * positive size, e.g. first (10,40) and mouse (30,20) give (10,20) and (30,40).
     */
    private boolean updateBounds(final Point2D mouse, final AffineTransform xForm) {
        if (this.firstPoint != null) {
            final Point2D transformedFirstPoint = xForm.transform(this.firstPoint, null);
            Point2D transformedSecondPoint;
            if (this.secondPoint == null) {
                transformedSecondPoint = xForm.transform(mouse, null);
            }
            else {
                transformedSecondPoint = xForm.transform(this.secondPoint, null);
            }
            this.bounds[0] = new Point2D.Double(Math.min(transformedFirstPoint.getX(), transformedSecondPoint.getX()), Math.min(transformedFirstPoint.getY(), transformedSecondPoint.getY()));
            this.bounds[1] = new Point2D.Double(Math.max(transformedFirstPoint.getX(), transformedSecondPoint.getX()), Math.max(transformedFirstPoint.getY(), transformedSecondPoint.getY()));
            return true;
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        // The shape is finished once a second point exists; until then draw keeps following the
        // mouse.
        if (this.secondPoint != null) {
            return true;
        }
        return false;
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLES;
    }

    @Override
    public boolean intersectsClip() {
        // No bounds exist before the first draw, so nothing can touch the cursor yet.
        if (this.bounds[0] == null || this.bounds[1] == null) {
            return false;
        }
        final Rectangle2D cursor = this.dialog.getCursorBounds();
        if (cursor == null) {
            return false;
        }
        final int sizeX = (int) (this.bounds[1].getX() - this.bounds[0].getX());
        final int sizeY = (int) (this.bounds[1].getY() - this.bounds[0].getY());
        Ellipse2D shape = new Ellipse2D.Double(this.bounds[0].getX(), this.bounds[0].getY(), sizeX, sizeY);
        // True when the cursor rectangle overlaps the ellipse without lying wholly inside it, that
        // is when it crosses the outline or covers the whole shape.
        return shape.intersects(cursor) && !shape.contains(cursor);
    }
}
