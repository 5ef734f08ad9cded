/*
 * Draws an arrow annotation between the two points of an AbstractPointAnnotation, mapping them
 * from image to screen coordinates through the AffineTransform passed to draw. While the second
 * point is unset, the arrow's end follows the last point passed to setMousePoint, so the arrow
 * tracks the mouse while it is created. draw stores the transform and the screen endpoints, and
 * hitTest and intersectsClip reuse them, so their answers match the last draw that got past its
 * early returns. Colors and line width are copied between the annotation and its ScreenshotDialog
 * by loadStyle and saveStyle.
 */
package unnamed;

import geometry.MutablePoint2f;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ArrowAnnotation extends AbstractPointAnnotation {
   @Deprecated
   private ScreenshotDialog context;
   private Color fillColor = Palette.AMBER;
   private Color strokeColor = Palette.AMBER;
   boolean showStart = false;
   boolean showEnd = true;
   /**
    * Latest mouse position in image coordinates; it takes the place of the second point until that
    * point is set.
    */
   private Point2D cursor = null;
   /**
    * Line width in image units, 0 until loadStyle copies it from the dialog; the transform's scale
    * turns it into pixels.
    */
   private int size;
   private Stroke stroke;
   private Composite composite;
   private Composite hoverComposite;
   /**
    * Transform from the latest draw or hitTest; toScreen reads it, so it must be set before any
    * conversion.
    */
   private AffineTransform transform = new AffineTransform();
   private Point2D startPx = new Point2D.Double();
   private Point2D endPx = new Point2D.Double();

   public ArrowAnnotation(ScreenshotDialog context) {
      this.context = context;
   }

   @Override
   public void setMousePoint(Point2D point) {
      this.cursor = point;
   }

   @Override
   public void loadStyle() {
      // Without a dialog the current colors and width stay as they are.
      if (this.context != null) {
         this.fillColor = this.context.getStrokeColor();
         this.strokeColor = this.context.getStrokeColor();
         this.size = this.context.getLineWidth();
      }
   }

   @Override
   public void saveStyle() {
      this.context.setFillColor(this.fillColor);
      this.context.setStrokeColor(this.strokeColor);
      this.context.setLineWidth(this.size);
   }

   @Override
   public void draw(Graphics graphics, AffineTransform transform, boolean showHandles) {
      String marker = AnnotationType.marker();
      // Nothing is drawn before the first point exists.
      if (this.firstPoint == null) {
         return;
      }

      Point2D lengthEnd = this.secondPoint != null ? this.secondPoint : this.cursor;
      // Arrows shorter than 5 image units are skipped, so a click and release 3 units apart draws
      // nothing; the distance is measured before any scaling.
      if (lengthEnd.distance(this.firstPoint) < 5.0) {
         return;
      }

      this.transform = transform;
      // The screen endpoints are kept in fields so that hitTest and intersectsClip can use them
      // later.
      this.startPx = this.toScreen(this.firstPoint);
      if (this.secondPoint != null) {
         this.endPx = this.toScreen(this.secondPoint);
         if (marker != null) {
            this.endPx = this.toScreen(this.cursor);
         }
      } else {
         this.endPx = this.toScreen(this.cursor);
      }

      // Line and head sizes follow the zoom. With size 3 at scale 2.0, the line is 6 px wide, the
      // head is 3*4*2 = 24 px long and, with scaleY also 2.0, 3*2*2 = 12 px wide.
      BasicStroke lineStroke = new BasicStroke((float)((double)this.size * transform.getScaleX()));
      double headLength = this.size * 4 * transform.getScaleX();
      double headWidth = this.size * 2 * transform.getScaleY();
      Painter.drawArrow(
         (Graphics2D)graphics,
         ScreenshotDialog.toPoint(this.startPx),
         ScreenshotDialog.toPoint(this.endPx),
         headWidth,
         headLength,
         this.showStart,
         this.showEnd,
         this.fillColor,
         this.strokeColor,
         this.stroke,
         lineStroke,
         this.composite,
         this.hoverComposite
      );
      // With testOnly false, hitTest only paints the handles and returns false.
      if (showHandles) {
         this.hitTest((Graphics2D)graphics, transform, false);
      }
   }

   @Override
   public boolean hitTest(Graphics2D graphics, AffineTransform transform, boolean testOnly) {
      // With no graphics there is nothing to paint or test.
      if (graphics == null) {
         return false;
      } else {
         this.transform = transform;
         // Rule 3 is AlphaComposite.SRC_OVER, so handles are painted at half opacity.
         AlphaComposite alpha = AlphaComposite.getInstance(3, 0.5F);
         RenderStyle style = new RenderStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0F), alpha, null, null);
         float handleSize = 15.0F;
         MutablePoint2f start = new MutablePoint2f((float)this.startPx.getX(), (float)this.startPx.getY());
         MutablePoint2f end = new MutablePoint2f((float)this.endPx.getX(), (float)this.endPx.getY());
         // The && short-circuits, so the end handle is only checked when the start call returns
         // false; either hit gives true.
         if (testOnly) {
            if (
               !Painter.drawHandle(true, null, graphics, start, style, handleSize, transform)
                  && !Painter.drawHandle(true, null, graphics, end, style, handleSize, transform)
            ) {
               return false;
            } else {
               return true;
            }
         } else {
            Painter.drawHandle(true, null, graphics, start, style, handleSize, transform);
            Painter.drawHandle(true, null, graphics, end, style, handleSize, transform);
            return false;
         }
      }
   }

   private Point2D toScreen(Point2D point) {
      // Null comes back as null; otherwise a null destination makes AffineTransform return a new
      // point.
      return point != null ? this.transform.transform(point, null) : point;
   }

   @Override
   public boolean isComplete() {
      // Complete once the second point is set; draw and intersectsClip depend on this.
      return this.secondPoint != null;
   }

   @Override
   public AnnotationType getType() {
      return AnnotationType.ARROWS;
   }

   @Override
   public boolean intersectsClip() {
      String marker = AnnotationType.marker();
      if (!this.isComplete()) {
         return false;
      } else {
         // Without a complete arrow or cursor bounds there is no intersection.
         Rectangle2D bounds = this.context.getCursorBounds();
         if (bounds == null) {
            return false;
         } else {
            // with a marker the first test runs before the bound check
            boolean skipCheck = marker != null;
            for (double offset = (double)(-this.size); skipCheck || offset < (double)this.size; offset++) {
               skipCheck = false;
               // The line is built from the cached screen endpoints, so the test uses the arrow's
               // position from the last draw.
               Line2D line = new Line2D.Double(this.startPx, this.endPx);
               if (line.intersects(bounds)) {
                  return true;
               }
            }

            return false;
         }
      }
   }
}
