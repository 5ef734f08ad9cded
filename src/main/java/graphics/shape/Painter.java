/*
 * Draws shapes onto a Graphics2D and styles them by where the mouse is, for a Viewport2 host. draw
 * can map a shape through the top of a translation stack, then tests whether the host's mouse
 * position lies inside it. It fills the shape with one of three paints chosen by that hit and the
 * host's visibility. On a hit it also draws a tooltip label beside the shape and sets a hand
 * cursor. drawElementAt loads the paints and tooltip from an element before drawing. The graphics'
 * paint and transform are saved when it is attached and put back when it is swapped out or the
 * painter is closed.
 */
package graphics.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.apache.logging.log4j.Level;

import annotations2.TypeUseAnnotation;
import unnamed.AppLogger;
import unnamed.CollectionUtil;
import unnamed.GeometryUtil;
import unnamed.Viewport2;

public class Painter implements AutoCloseable {
    private StyledLabel tooltip;
    private Paint normalPaint;
    private Paint hoverPaint;
    private Paint disabledPaint;
    private @TypeUseAnnotation Viewport2 host;
    private Graphics2D graphics;
    private Paint originalPaint;
    private AffineTransform originalTransform;
    /**
     * Stack of translations built by pushTranslation; its head is the current transform, and each
     * push must be paired with popTransform.
     */
    private final Deque<AffineTransform> transforms = new ArrayDeque<>();

    public Painter(Graphics2D graphics, @TypeUseAnnotation Viewport2 host) {
        setGraphics(graphics);
        setHost(host);
    }

    /**
     * Returns the head instance itself, not a copy, so changing the result changes the stacked
     * transform; an empty stack yields a fresh identity on each call.
     */
    AffineTransform currentTransform() {
        if (CollectionUtil.isEmpty(transforms))
            return identityTransform();
        else
            return transforms.peek();
    }

    /**
     * If the current transform has no inverse, a warning is logged and the transform itself is
     * returned uninverted, so callers get no exception but also no real inverse.
     */
    AffineTransform invertedTransform() {
        AffineTransform t = currentTransform();
        try {
            return t.createInverse();
        }
        catch (NoninvertibleTransformException e) {
            AppLogger.LOG.printf(Level.WARN, sharedStrings[1], new Object[0]);
            return t;
        }
    }

    /**
     * Rejects null with a NullPointerException; close sets host back to null, so setHost must run
     * again before the next draw.
     */
    public final void setHost(@TypeUseAnnotation Viewport2 ltcHost) {
        Objects.requireNonNull(ltcHost, sharedStrings[0]);
        host = ltcHost;
    }

    /**
     * The previous graphics, if any, gets its saved paint and transform back before the new one is
     * taken, and passing null just detaches. The new graphics' current paint and transform are
     * recorded here for restoreGraphics.
     */
    public final void setGraphics(Graphics2D aGraphics) {
        restoreGraphics();
        if (aGraphics != null) {
            graphics = aGraphics;
            originalPaint = aGraphics.getPaint();
            originalTransform = aGraphics.getTransform();
        }
    }

    public boolean hasGraphics() {
        return graphics != null;
    }

    /**
     * Coordinates are in untransformed space; draw maps the rectangle through the current
     * transform before the hit test.
     */
    public boolean drawRectangle(int aX, int aY, int aWidth, int aHeight) {
        return draw(GeometryUtil.rectangle(aX, aY, aWidth, aHeight), true);
    }

    /**
     * Order matters: the shape is transformed first so that the hit test and all drawing use the
     * same coordinates, and the fill comes before the label so the label sits on top. Returns
     * whether the mouse was inside.
     */
    public boolean draw(Shape aShape, boolean transform) {
        if (transform) aShape = currentTransform().createTransformedShape(aShape);
        boolean hit = containsMouse(aShape);
        fillShape(aShape, hit);
        drawOutline(aShape, hit);
        if (hit) {
            drawLabel(aShape);
            // The instanceof test also works as a null check on host.
            if (host instanceof Viewport2) {
                host.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
        return hit;
    }

    /**
     * The text baseline sits at the bottom-right corner of the shape's integer bounds, and the
     * background is drawn first so the text lands on it.
     */
    private void drawLabel(Shape aShape) {
        if (tooltip != null) {
            graphics.setFont(tooltip.getStyle().getFont());
            Rectangle shapeRectangle = aShape.getBounds();
            drawLabelBackground(shapeRectangle);
            graphics.setColor(tooltip.getColor(ColorRole.TEXT));
            graphics.drawString(tooltip.getLabelText(), shapeRectangle.x + shapeRectangle.width,
                    shapeRectangle.height + shapeRectangle.y);
        }
    }

    /**
     * The box starts one pixel left of the shape's right edge and one font height above its
     * bottom, is two pixels wider than the text and 1.4 font heights tall, truncated. For example,
     * a font height of 15 and a text width of 60 give a 62 by 21 box. The outline starts one pixel
     * up and left of the fill.
     */
    private void drawLabelBackground(Rectangle shapeRectangle) {
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int x = shapeRectangle.x + shapeRectangle.width - 1;
        int y = shapeRectangle.y + shapeRectangle.height - fontMetrics.getHeight();
        int w = fontMetrics.stringWidth(tooltip.getLabelText()) + 2;
        int h = (int) (fontMetrics.getHeight() * 1.4);
        int arc = 10;
        graphics.setColor(tooltip.getColor(ColorRole.BACKGROUND));
        graphics.fillRoundRect(x, y, w, h, arc, arc);
        graphics.setColor(tooltip.getColor(ColorRole.FOREGROUND));
        BasicStroke basicStroke = new BasicStroke(1);
        graphics.setStroke(basicStroke);
        graphics.drawRoundRect(x - 1, y - 1, w + 1, h + 1, arc, arc);
    }

    private void drawOutline(Shape aShape, boolean mouseOnShape) {
        Stroke stroke = getStroke(mouseOnShape);
        if (stroke != null) {
            graphics.setColor(Color.black);
            graphics.setStroke(stroke);
            graphics.draw(aShape);
        }
    }

    private Stroke getStroke(boolean aMouseOnShape) {
        if (!aMouseOnShape) return null;
        if (host.isVisible()) return null;
        return null;
    }

    /**
     * Nothing is filled when the selected paint is null. For an ImagePaint, given directly or
     * inside a ConditionalPaint, the image is drawn at its own size at the top-left corner of the
     * shape's bounds.
     */
    private void fillShape(Shape aShape, boolean anInside) {
        String[] s = Element2.getSharedStrings();
        Paint paint = selectPaint(anInside);
        if (paint != null) {
            graphics.setPaint(paint);
            ImagePaint imagePaint = toImagePaint(paint);
            if (imagePaint != null) {
                Rectangle bounds = aShape.getBounds();
                TexturePaint texturePaint = new TexturePaint(imagePaint.getImage(), bounds);
                graphics.drawImage(texturePaint.getImage(), bounds.x, bounds.y, null);
                if (s == null) {
                    return;
                }
            }
            graphics.fill(aShape);
        }
    }

    /**
     * Unwraps a ConditionalPaint recursively by resolving it now, so nested conditionals reach
     * whichever image paint is chosen at this moment.
     */
    private ImagePaint toImagePaint(@TypeUseAnnotation Paint paint) {
        if (paint instanceof ImagePaint) {
            return (ImagePaint) paint;
        }
        if (paint instanceof ConditionalPaint) {
            return toImagePaint(((ConditionalPaint) paint).resolve());
        }
        return null;
    }

    /**
     * A null mouse position counts as a miss.
     */
    public boolean containsMouse(Shape aShape) {
        Point2D mouseLocation = host.getMousePosition();
        return mouseLocation != null && aShape.contains(mouseLocation);
    }


    /**
     * Off the shape the disabled paint is used; on it, the hover paint is used if the host reports
     * visible, and the normal paint otherwise.
     */
    private Paint selectPaint(boolean anInside) {
        return ( ! anInside)
                ? disabledPaint
                : host.isVisible() ? hoverPaint : normalPaint;
    }

    @Override
    public void close() {
        restoreGraphics();
        host = null;
    }

    /**
     * Restores paint and transform only; font, colour and stroke set by the label and outline code
     * stay on the graphics.
     */
    private void restoreGraphics() {
        if (graphics == null) return;
        graphics.setPaint(originalPaint);
        graphics.setTransform(originalTransform);
        graphics = null;
    }

    private AffineTransform identityTransform() {
        AffineTransform transform = new AffineTransform();
        transform.setToIdentity();
        return transform;
    }

    /**
     * Argument order is disabled, normal, hover. drawElementAt passes an element's default, hover
     * and pressed paints into these three positions in that order.
     */
    public void setPaints(Paint aDisabledPaint, Paint aNormalPaint, Paint aHoverPaint) {
        normalPaint = aNormalPaint;
        hoverPaint = aHoverPaint;
        disabledPaint = aDisabledPaint;
    }

    private void setTooltip(StyledLabel aStyledLabel) {
        tooltip = aStyledLabel;
    }

    /**
     * One colour for all three states, so a hit changes only the label and the cursor.
     */
    public void setAllPaints(Color aColor) {
        setPaints(aColor, aColor, aColor);
    }

    /**
     * Only the translation part of the current transform is kept, and the shape's bounds origin is
     * added to it. For example, a current offset of (10, 20) and bounds at (5, 5) push a
     * translation to (15, 25). Any scale or rotation is not carried over.
     */
    public AffineTransform pushTranslation(Shape aShape) {
        AffineTransform currentTransform = currentTransform();
        Rectangle bounds = aShape.getBounds();
        AffineTransform translation = AffineTransform.getTranslateInstance(
                currentTransform.getTranslateX() + bounds.getX(),
                currentTransform.getTranslateY() + bounds.getY());
        transforms.push(translation);
        return translation;
    }

    /**
     * Throws NoSuchElementException when the stack is empty, as ArrayDeque.pop does.
     */
    public void popTransform() {
        transforms.pop();
    }

    /** the default implementation that
     * draws the Element. */
    protected void drawElement(Element2 anElement, Dimension size) {
        if (anElement.isSelected())  {
            Shape bounds = anElement.createShape(size);
            drawElementAt(anElement, bounds, true);
        }
    }

    /**
     * Both drawElement and this method check isSelected, so an unselected element draws nothing
     * and leaves the paints and tooltip unchanged.
     */
    void drawElementAt(Element2 anElement, Shape bounds, boolean transform) {
        if (anElement.isSelected()) {
            setPaints(anElement.getDefaultPaint(), anElement.getHoverPaint(), anElement.getPressedPaint());
            setTooltip(anElement.getInfo());
            draw(bounds, transform);
        }
    }

    public Dimension getHostSize() {
        return host.getSize();
    }

    /**
     * Builds the element's shape for the host's current size and returns its bounding box mapped
     * through the current transform, without drawing or hit testing.
     */
    public Shape getElementShape(Element2 anElement) {
        AffineTransform transform = currentTransform();
        Rectangle2D bounds2D = anElement.createShape(getHostSize()).getBounds2D();
        return transform.createTransformedShape(bounds2D);
    }

    // Decodes the string constants, stored as a series of length-prefixed chunks.
    static {
        String[] ss = new String[2];
        int j = 0;
        String s = "";
        int length = "".length();
        char chunkLength = '\'';
        int position = -1;
        // Each chunk after the first is preceded by one char giving its length, and every
        // character is XOR-ed with 21 and with the seven-step key from xor.
        if (s.isEmpty()) java.util.Arrays.fill(ss, ""); else while (true) {
            position++;
            char[] ch = s.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                ch[i] ^= 21 ^ xor(i);
                i++;
            } while (i < ch.length);
            ss[j++] = new String(ch).intern();
            if ((position += chunkLength) < length) {
                chunkLength = s.charAt(position);
                continue;
            }
            break;
        }
        sharedStrings = ss;
    }

    private static int xor(int i) {
        switch(i % 7) {
            case 0:
                return 11;
            case 1:
                return 31;
            case 2:
                return 82;
            case 3:
                return 7;
            case 4:
                return 68;
            case 5:
                return 82;
            default:
                return 1;
        }
    }

    /**
     * Index 0 is the message for a null host in setHost; index 1 is the warning logged for a
     * non-invertible transform.
     */
    private static final String[] sharedStrings;

}
