package unnamed;

import geometry.MutablePoint2f;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text placed with one click and then typed in; it is drawn in the stroke colour on a box of the
 * fill colour, at the font size of the dialog.
 */
public class TextAnnotation implements PointInputAnnotation {
   private ScreenshotDialog dialog;
   private final StringBuilder text = new StringBuilder();
   private Point2D position = null;
   private Point2D mousePoint = null;
   private Color textColor = Color.BLACK;
   private Color backgroundColor = new Color(1f, 1f, 1f, 0f);
   private int fontSize = 50;
   /** Screen bounds of the box as last drawn, null before the first draw. */
   private Rectangle2D bounds = null;

   public TextAnnotation(ScreenshotDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Places the given text at a point of the image, with its colours.
    */
   public void configure(String text, Point2D position, Color textColor, Color backgroundColor) {
      this.text.setLength(0);
      if (text != null) {
         this.text.append(text);
      }
      this.position = position;
      this.textColor = textColor;
      this.backgroundColor = backgroundColor;
   }

   /** Sets the font size in image pixels. */
   public void setLimit(int fontSize) {
      this.fontSize = fontSize;
   }

   public String getText() {
      return text.toString();
   }

   /**
    * Types into the text once it is placed: backspace removes the last character, enter starts a
    * new line, any other character is appended.
    *
    * @return true when the key changed the text
    */
   public boolean handleKeyEvent(KeyEvent e) {
      if (position == null) {
         return false;
      }
      if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
         if (text.length() > 0) {
            text.setLength(text.length() - 1);
         }
         return true;
      }
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         text.append('\n');
         return true;
      }
      char c = e.getKeyChar();
      if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown()) {
         return false;
      }
      text.append(c);
      return true;
   }

   @Override
   public void setMousePoint(Point2D point) {
      this.mousePoint = point;
   }

   @Override
   public void addPoint(Point2D point) {
      if (this.position == null) {
         this.position = point;
      }
   }

   @Override
   public void loadStyle() {
      if (this.dialog != null) {
         this.textColor = this.dialog.getStrokeColor();
         this.backgroundColor = this.dialog.getFillColor();
         this.fontSize = this.dialog.getFontSize();
      }
   }

   @Override
   public void saveStyle() {
      if (this.dialog != null) {
         this.dialog.setStrokeColor(this.textColor);
         this.dialog.setFillColor(this.backgroundColor);
         this.dialog.setFontSize(this.fontSize);
      }
   }

   /**
    * Until it is placed, the text box follows the mouse.
    */
   @Override
   public void draw(Graphics graphics, AffineTransform transform, boolean selected) {
      Point2D anchor = this.position != null ? this.position : this.mousePoint;
      if (anchor == null || !(graphics instanceof Graphics2D)) {
         return;
      }
      Graphics2D g2 = (Graphics2D) graphics.create();
      try {
         g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
         Point2D origin = transform.transform(anchor, null);
         float size = (float) Math.max(1.0, this.fontSize * transform.getScaleX());
         g2.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(size));
         FontMetrics metrics = g2.getFontMetrics();

         String[] lines = this.text.toString().split("\n", -1);
         double width = 0;
         for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
         }
         double lineHeight = metrics.getHeight();
         double padding = 0.2 * size;
         this.bounds = new Rectangle2D.Double(origin.getX(), origin.getY(),
               width + 2 * padding, lines.length * lineHeight + 2 * padding);

         g2.setColor(this.backgroundColor);
         g2.fill(this.bounds);
         g2.setColor(this.textColor);
         double baseline = origin.getY() + padding + metrics.getAscent();
         for (String line : lines) {
            g2.drawString(line, (float) (origin.getX() + padding), (float) baseline);
            baseline += lineHeight;
         }
      } finally {
         g2.dispose();
      }
      if (selected) {
         this.hitTest((Graphics2D) graphics, transform, false);
      }
   }

   /**
    * Paints handles at the corners of the box; when asked, reports whether one of them was hit.
    */
   @Override
   public boolean hitTest(Graphics2D graphics, AffineTransform transform, boolean testOnly) {
      if (graphics == null || this.bounds == null) {
         return false;
      }
      AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
      RenderStyle style = new RenderStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0F), alpha, null, null);
      float handleSize = 15.0F;
      MutablePoint2f[] corners = {
         new MutablePoint2f((float) this.bounds.getMinX(), (float) this.bounds.getMinY()),
         new MutablePoint2f((float) this.bounds.getMaxX(), (float) this.bounds.getMinY()),
         new MutablePoint2f((float) this.bounds.getMaxX(), (float) this.bounds.getMaxY()),
         new MutablePoint2f((float) this.bounds.getMinX(), (float) this.bounds.getMaxY())
      };
      boolean hit = false;
      for (MutablePoint2f corner : corners) {
         if (Painter.drawHandle(true, null, graphics, corner, style, handleSize, transform) && testOnly) {
            hit = true;
            break;
         }
      }
      return hit;
   }

   /** Placed text is complete; typing goes on while it is the current tool. */
   @Override
   public boolean isComplete() {
      return this.position != null;
   }

   @Override
   public AnnotationType getType() {
      return AnnotationType.TEXTS;
   }

   /**
    * True when the dialog's cursor bounds cross the box as last drawn.
    */
   @Override
   public boolean intersectsClip() {
      if (this.bounds == null || this.dialog == null) {
         return false;
      }
      Rectangle2D cursor = this.dialog.getCursorBounds();
      return cursor != null && this.bounds.intersects(cursor);
   }

   /** The text cursor is shown while this tool is active. */
   @Override
   public int getPriority() {
      return Cursor.TEXT_CURSOR;
   }
}
