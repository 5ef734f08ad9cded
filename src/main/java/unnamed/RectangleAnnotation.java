/*
 * Draws a rectangle annotation spanned by the two points of an AbstractPointAnnotation. Until the
 * second point is set, the mouse position stands for it. updateCorners maps both points to screen
 * space and sorts them into top-left and bottom-right corners in the corners array. hitTest and
 * intersectsClip reuse those corners, so they reflect the last draw that reached updateCorners.
 * loadStyle and saveStyle copy fill color, stroke color and pen width between the annotation and
 * its ScreenshotDialog, and both do nothing when there is no dialog.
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
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RectangleAnnotation extends AbstractPointAnnotation {
   private ScreenshotDialog context;
   /**
    * Black with alpha 3 out of 255, so the fill is nearly invisible until loadStyle replaces it.
    */
   private Color fillColor = new Color(0, 0, 0, 3);
   private Color strokeColor = Palette.AMBER;
   double thickness = 5.0;
   int penWidth = 1;
   boolean reverse = false;
   boolean showEdges = true;
   private Point2D cursor = null;
   /**
    * Screen-space corners: index 0 holds the smaller x and y, index 1 the larger. Both are null
    * until draw runs with a first point set.
    */
   private Point2D[] corners = new Point2D[2];

   public RectangleAnnotation(ScreenshotDialog context) {
      this.context = context;
   }

   @Override
   public void setMousePoint(Point2D point) {
      this.cursor = point;
   }

   @Override
   public void loadStyle() {
      if (this.context != null) {
         this.fillColor = this.context.getFillColor();
         this.strokeColor = this.context.getStrokeColor();
         this.penWidth = this.context.getLineWidth();
      }
   }

   @Override
   public void saveStyle() {
      if (this.context != null) {
         this.context.setFillColor(this.fillColor);
         this.context.setStrokeColor(this.strokeColor);
         this.context.setLineWidth(this.penWidth);
      }
   }

   @Override
   public void draw(Graphics graphics, AffineTransform transform, boolean showHandles) {
      // Painter is called with a Graphics2D, so other Graphics objects draw nothing.
      if (graphics instanceof Graphics2D g2) {
         if (this.firstPoint == null) {
            return;
         }

         Point2D mouse = this.cursor;
         FillMode mode = FillMode.FILLED_AND_HEDGE;
         Stroke outlineStroke = null;
         // The pen width scales with horizontal zoom, so width 2 at scale 1.5 gives a 3 px line.
         BasicStroke lineStroke = new BasicStroke((float)((double)this.penWidth * transform.getScaleX()));
         Composite fillComposite = null;
         Composite lineComposite = null;
         // updateCorners returns true here, because firstPoint was checked above.
         if (this.updateCorners(mouse, transform)) {
            // Width and height are truncated to int. Corners (10.7, 5) and (30.2, 25) give a width
            // of 19 and a height of 20.
            int width = (int)(this.corners[1].getX() - this.corners[0].getX());
            int height = (int)(this.corners[1].getY() - this.corners[0].getY());
            Painter.drawRectangle(
               g2,
               ScreenshotDialog.toPoint(this.corners[0]),
               width,
               height,
               mode,
               this.fillColor,
               this.strokeColor,
               outlineStroke,
               lineStroke,
               fillComposite,
               lineComposite
            );
            // Handles appear only after both points are set, not while the rectangle is still
            // being dragged.
            if (showHandles && this.isComplete()) {
               this.hitTest(g2, transform, false);
            }
         }
      }
   }

   @Override
   public boolean hitTest(Graphics2D graphics, AffineTransform transform, boolean testOnly) {
      if (graphics == null) {
         return false;
      } else {
         // Green handles with black outlines, painted at half opacity with a 15 px size.
         AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
         RenderStyle style = new RenderStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0F), alpha, null, null);
         float handleSize = 15.0F;
         // Handles go on all four corners, built from the sorted corners: (x0,y0), (x1,y0),
         // (x1,y1) and (x0,y1). Reading corners requires a draw that has already filled them.
         MutablePoint2f topLeft = new MutablePoint2f((float)this.corners[0].getX(), (float)this.corners[0].getY());
         MutablePoint2f topRight = new MutablePoint2f((float)this.corners[1].getX(), (float)this.corners[0].getY());
         MutablePoint2f bottomRight = new MutablePoint2f((float)this.corners[1].getX(), (float)this.corners[1].getY());
         MutablePoint2f bottomLeft = new MutablePoint2f((float)this.corners[0].getX(), (float)this.corners[1].getY());
         if (testOnly) {
            // The && chain stops at the first handle call that returns true, so later handles are
            // not checked after a hit.
            if (
               !Painter.drawHandle(true, null, graphics, topLeft, style, handleSize, transform)
                  && !Painter.drawHandle(true, null, graphics, topRight, style, handleSize, transform)
                  && !Painter.drawHandle(true, null, graphics, bottomRight, style, handleSize, transform)
                  && !Painter.drawHandle(true, null, graphics, bottomLeft, style, handleSize, transform)
            ) {
               return false;
            } else {
               return true;
            }
         } else {
            // All four handles are painted and the result is false.
            Painter.drawHandle(true, null, graphics, topLeft, style, handleSize, transform);
            Painter.drawHandle(true, null, graphics, topRight, style, handleSize, transform);
            Painter.drawHandle(true, null, graphics, bottomRight, style, handleSize, transform);
            Painter.drawHandle(true, null, graphics, bottomLeft, style, handleSize, transform);
            return false;
         }
      }
   }

   private boolean updateCorners(Point2D mouse, AffineTransform transform) {
      if (this.firstPoint != null) {
         Point2D start = transform.transform(this.firstPoint, null);
         // Both ends go through the same transform; the mouse point is used only while the second
         // point is unset.
         Point2D end = this.secondPoint == null ? transform.transform(mouse, null) : transform.transform(this.secondPoint, null);
         // min and max sort the corners for any drag direction, so a drag from (50,40) to (10,20)
         // gives corners (10,20) and (50,40).
         this.corners[0] = new Point2D.Double(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()));
         this.corners[1] = new Point2D.Double(Math.max(start.getX(), end.getX()), Math.max(start.getY(), end.getY()));
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean isComplete() {
      return this.secondPoint != null;
   }

   @Override
   public AnnotationType getType() {
      return AnnotationType.RECTANGLES;
   }

   @Override
   public boolean intersectsClip() {
      // Returns false until draw has filled the corners.
      if (this.corners[0] != null && this.corners[1] != null) {
         Rectangle2D bounds = this.context.getCursorBounds();
         if (bounds == null) {
            return false;
         } else {
            // Truncated the same way as in draw, so the tested rectangle matches the drawn one.
            double width = (double)((int)(this.corners[1].getX() - this.corners[0].getX()));
            double height = (double)((int)(this.corners[1].getY() - this.corners[0].getY()));
            Rectangle2D rect = new Rectangle2D.Double(this.corners[0].getX(), this.corners[0].getY(), width, height);
            // True only when the rectangle overlaps the bounds without fully containing them, for
            // example bounds across an edge. Bounds that lie wholly inside the rectangle give
            // false.
            if (rect.intersects(bounds) && !rect.contains(bounds)) {
               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }
}
