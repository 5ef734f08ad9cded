package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3;
import geometry.Vector3Double;

/**
 * Drawing helpers for the 2D overlays: markers, segments, arrows, arcs and labels at points of the 3D scene
 * (projected through the view's {@link GameHost}), boxes, handles, shapes and text on image and chart panels,
 * and the conversions between screen and image coordinates.
 * <p>
 * In the marker methods the two flags are <i>fill</i> (paint the inside with the fill colour) and
 * <i>outline</i> (draw the border with the stroke colour); a null colour leaves that part out, a null
 * composite keeps the one of the graphics.
 */
public final class Painter {
	/** Opaque switches read by their callers; set (non-null) in normal use. */
	private static String[] palette = new String[0];
	private static String[] labels = new String[0];

	private static final int LABEL_GAP = 4;

	private Painter() {
	}

	public static String[] getPalette() {
		return palette;
	}

	public static void setPalette(String[] value) {
		palette = value;
	}

	public static String[] debugLabels() {
		return labels;
	}

	public static void setDebugLabels(String[] value) {
		labels = value;
	}

	// ------------------------------------------------------------------ icons and images

	/** The icon at {@code url}, scaled to {@code size} pixels high; a blank placeholder when it can't be read. */
	public static Icon loadIcon(URL url, int size) {
		BufferedImage image = null;
		if (url != null) {
			try {
				image = ImageIO.read(url);
			}
			catch (java.io.IOException | RuntimeException e) {
				Log.LOG.warn(e);
			}
		}
		if (image == null) {
			return new ImageIcon(IconLoader.createPlaceholder(size, size));
		}
		if (size <= 0 || image.getHeight() == size) {
			return new ImageIcon(image);
		}
		int width = Math.max(1, Math.round(image.getWidth() * (size / (float) image.getHeight())));
		return new ImageIcon(image.getScaledInstance(width, size, java.awt.Image.SCALE_SMOOTH));
	}

	/** An image of the given size showing {@code text} centred on {@code background}. */
	public static BufferedImage renderText(String text, int width, int height, Color textColor, Color background) {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (background != null) {
				g.setColor(background);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
			}
			if (text != null && !text.isEmpty()) {
				FontMetrics fm = g.getFontMetrics();
				g.setColor(textColor == null ? Color.BLACK : textColor);
				int x = (image.getWidth() - fm.stringWidth(text)) / 2;
				int y = (image.getHeight() - fm.getHeight()) / 2 + fm.getAscent();
				g.drawString(text, x, y);
			}
		}
		finally {
			g.dispose();
		}
		return image;
	}

	// ------------------------------------------------------------------ coordinates

	/** The point transformed by {@code transform}. */
	public static MutablePoint2f transformPoint(MutablePoint2f point, AffineTransform transform) {
		Point2D p = transform.transform(new Point2D.Double(point.x, point.y), null);
		return new MutablePoint2f((float) p.getX(), (float) p.getY());
	}

	/** The image point shown at the screen point (x, y) when the image is drawn with {@code transform}. */
	public static MutablePoint2f screenToImage(double x, double y, AffineTransform transform) {
		try {
			Point2D p = transform.inverseTransform(new Point2D.Double(x, y), null);
			return new MutablePoint2f((float) p.getX(), (float) p.getY());
		}
		catch (NoninvertibleTransformException e) {
			return new MutablePoint2f((float) x, (float) y);
		}
	}

	/**
	 * Whether a screen point (x, y; z the depth) lies in front of the view and inside the view of the size
	 * {@code bounds} (x, y) scaled by {@code compression} (x, y).
	 */
	public static boolean isInView(MutablePoint3d screenPoint, MutablePoint3d bounds, Vector3Double compression) {
		if (screenPoint == null) {
			return false;
		}
		double width = bounds == null ? Double.MAX_VALUE : bounds.x * (compression == null ? 1.0 : compression.x);
		double height = bounds == null ? Double.MAX_VALUE : bounds.y * (compression == null ? 1.0 : compression.y);
		return screenPoint.z >= 0 && screenPoint.x >= 0 && screenPoint.y >= 0 && screenPoint.x <= width
				&& screenPoint.y <= height;
	}

	private static Point2D project(GameHost host, double x, double y, double z) {
		return project(host, new MutablePoint3d(x, y, z));
	}

	private static Point2D project(GameHost host, Tuple3Distance point) {
		if (host == null || point == null) {
			return null;
		}
		MutablePoint2d p = host.project(point);
		return p == null ? null : new Point2D.Double(p.x, p.y);
	}

	// ------------------------------------------------------------------ coordinate labels

	/** The coordinates of a point as text, in the default unit (each followed by the unit's label). */
	public static String formatPoint(Tuple3Base point, Object format, NamedEntity reference) {
		if (point == null) {
			return "";
		}
		return formatCoordinates(point.getXDouble(), point.getYDouble(), point.getZDouble());
	}

	/** Same as {@link #formatPoint(Tuple3Base, Object, NamedEntity)} for a vector. */
	public static String formatCoordinate(Vector3 vector, Object displayOption, NamedEntity reference) {
		return formatPoint(vector, displayOption, reference);
	}

	/** The label shown beside a point: its coordinates, or {@code text} when given. */
	public static String label(Tuple3Base point, String text, NamedEntity reference) {
		return text != null ? text : formatPoint(point, null, reference);
	}

	private static String formatCoordinates(double x, double y, double z) {
		Unit unit = Unit.getDefault();
		String suffix = " " + unit.getLabel();
		return unit.format(unit.fromMetres(x), 3) + suffix + "; " + unit.format(unit.fromMetres(y), 3) + suffix
				+ "; " + unit.format(unit.fromMetres(z), 3) + suffix;
	}

	// ------------------------------------------------------------------ markers at scene points

	/** A round marker of {@code size} pixels at the scene point. */
	public static void drawPoint(Tuple3Distance point, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite) {
		Point2D p = project(host, point);
		if (p != null) {
			marker(g, new Ellipse2D.Double(p.getX() - size / 2.0, p.getY() - size / 2.0, size, size), fill, stroke,
					filled, outlined, composite);
		}
	}

	/** Same as {@link #drawPoint}. */
	public static void paint(Tuple3Distance point, int size, GameHost host, Graphics2D g, Color fill, Color stroke,
			boolean filled, boolean outlined, Composite composite) {
		drawPoint(point, size, host, g, fill, stroke, filled, outlined, composite);
	}

	/** Same as {@link #drawPoint}. */
	public static void paintMarker(Tuple3Distance point, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite) {
		drawPoint(point, size, host, g, fill, stroke, filled, outlined, composite);
	}

	/** A round marker of {@code size} pixels at the scene point (x, y, z). */
	public static void paintMarker(double x, double y, double z, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite) {
		drawPoint(new MutablePoint3d(x, y, z), size, host, g, fill, stroke, filled, outlined, composite);
	}

	/** A square marker of {@code size} pixels at the scene point (x, y, z). */
	public static void drawMarker(double x, double y, double z, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite) {
		Point2D p = project(host, x, y, z);
		if (p != null) {
			marker(g, new Rectangle2D.Double(p.getX() - size / 2.0, p.getY() - size / 2.0, size, size), fill, stroke,
					filled, outlined, composite);
		}
	}

	/**
	 * A square marker of {@code size} pixels at the scene point (x, y, z), filled with the colour of
	 * the appearance named {@code appearanceName} (as the host resolves it for an unselected marker)
	 * and outlined with {@code stroke}.
	 */
	public static void drawMarker(double x, double y, double z, int size, GameHost host, Graphics2D g,
			String appearanceName, Color stroke, boolean filled, boolean outlined, Composite composite) {
		Color fill = GameHost.resolveColor(Colors.UNSELECTED, null, appearanceName, null, host);
		drawMarker(x, y, z, size, host, g, fill, stroke, filled, outlined, composite);
	}

	/** A square marker of {@code size} pixels at a point given in screen coordinates (x, y). */
	public static void drawMarker(MutablePoint3d screenPoint, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite) {
		if (screenPoint != null) {
			marker(g, new Rectangle2D.Double(screenPoint.x - size / 2.0, screenPoint.y - size / 2.0, size, size),
					fill, stroke, filled, outlined, composite);
		}
	}

	/**
	 * A square marker of {@code size} pixels at the scene point; with {@code cross} set, a cross is drawn inside
	 * it with the stroke colour.
	 */
	public static void drawVertex(Tuple3Distance point, int size, GameHost host, Graphics2D g, Color fill,
			Color stroke, boolean filled, boolean outlined, Composite composite, boolean cross) {
		Point2D p = project(host, point);
		if (p == null) {
			return;
		}
		double h = size / 2.0;
		marker(g, new Rectangle2D.Double(p.getX() - h, p.getY() - h, size, size), fill, stroke, filled, outlined,
				composite);
		if (cross && stroke != null) {
			Path2D.Double path = new Path2D.Double();
			path.moveTo(p.getX() - h, p.getY() - h);
			path.lineTo(p.getX() + h, p.getY() + h);
			path.moveTo(p.getX() - h, p.getY() + h);
			path.lineTo(p.getX() + h, p.getY() - h);
			marker(g, path, null, stroke, false, true, composite);
		}
	}

	/** A round marker of {@code size} pixels at the screen point (x, y); {@code width} is the outline width. */
	public static void paintMarker(double x, double y, int size, Graphics2D g, Color fill, Color stroke,
			boolean filled, float width, boolean outlined, Composite composite) {
		Shape shape = new Ellipse2D.Double(x - size / 2.0, y - size / 2.0, size, size);
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(width));
		marker(g, shape, fill, stroke, filled, outlined, composite);
		g.setStroke(old);
	}

	/**
	 * The highlight of a scene point: a ring in {@code color} and the point's label ({@code text}, or its
	 * coordinates) beside it.
	 */
	public static void drawMarker(Tuple3Distance point, String text, NamedEntity reference, Color color,
			GameHost host, Graphics2D g) {
		Point2D p = project(host, point);
		if (p == null) {
			return;
		}
		int size = 14;
		marker(g, new Ellipse2D.Double(p.getX() - size / 2.0, p.getY() - size / 2.0, size, size), null, color, false,
				true, null);
		String label = label(point, text, reference);
		if (!label.isEmpty()) {
			drawLabel(g, label, p.getX() + size, p.getY() - size, Color.WHITE, color == null ? Color.BLACK : color,
					g.getFont(), LABEL_GAP);
		}
	}

	/** Same as {@link #drawMarker(Tuple3Distance, String, NamedEntity, Color, GameHost, Graphics2D)}. */
	public static void drawItem(Tuple3Distance point, String text, NamedEntity reference, Color color, GameHost host,
			Graphics2D g) {
		drawMarker(point, text, reference, color, host, g);
	}

	/** Same as {@link #drawMarker(Tuple3Distance, String, NamedEntity, Color, GameHost, Graphics2D)}. */
	public static void paint(Tuple3Distance point, String text, NamedEntity reference, Color color, GameHost host,
			Graphics2D g) {
		drawMarker(point, text, reference, color, host, g);
	}

	private static void marker(Graphics2D g, Shape shape, Color fill, Color stroke, boolean filled,
			boolean outlined, Composite composite) {
		Composite oldComposite = g.getComposite();
		Paint oldPaint = g.getPaint();
		try {
			if (composite != null) {
				g.setComposite(composite);
			}
			if (filled && fill != null) {
				g.setPaint(fill);
				g.fill(shape);
			}
			if (outlined && stroke != null) {
				g.setPaint(stroke);
				g.draw(shape);
			}
		}
		finally {
			g.setComposite(oldComposite);
			g.setPaint(oldPaint);
		}
	}

	// ------------------------------------------------------------------ segments, arrows, arcs in the scene

	/** The segment between two scene points, {@code width} pixels wide. */
	public static void drawSegment(Tuple3Distance a, Tuple3Distance b, double width, Color color, GameHost host,
			Graphics2D g) {
		Point2D pa = project(host, a);
		Point2D pb = project(host, b);
		if (pa == null || pb == null) {
			return;
		}
		line(g, pa, pb, color, new BasicStroke((float) Math.max(1.0, width)), null);
	}

	/**
	 * The segment between two scene points, with arrow heads of {@code headSize} pixels at the ends that are
	 * asked for; see {@link #drawArrow(Graphics2D, Tuple2d, Tuple2d, double, double, boolean, boolean, Color, Color,
	 * Stroke, Stroke, Composite, Composite)}.
	 */
	public static void drawSegment(double x1, double y1, double z1, double x2, double y2, double z2,
			boolean showStart, boolean showEnd, double headSize, boolean filled, boolean outlined, Color fill,
			Color stroke, Stroke fillStroke, Stroke lineStroke, Composite fillComposite, Composite lineComposite,
			GameHost host, Graphics2D g) {
		Point2D pa = project(host, x1, y1, z1);
		Point2D pb = project(host, x2, y2, z2);
		if (pa == null || pb == null) {
			return;
		}
		arrow(g, pa, pb, headSize, headSize, showStart, showEnd, filled ? fill : null, outlined ? stroke : null,
				fillStroke, lineStroke, fillComposite, lineComposite);
	}

	/** Same as {@link #drawSegment(double, double, double, double, double, double, boolean, boolean, double,
	 * boolean, boolean, Color, Color, Stroke, Stroke, Composite, Composite, GameHost, Graphics2D)}. */
	public static void drawArrow(double x1, double y1, double z1, double x2, double y2, double z2,
			boolean showStart, boolean showEnd, double headSize, boolean filled, boolean outlined, Color fill,
			Color stroke, Stroke fillStroke, Stroke lineStroke, Composite fillComposite, Composite lineComposite,
			GameHost host, Graphics2D g) {
		drawSegment(x1, y1, z1, x2, y2, z2, showStart, showEnd, headSize, filled, outlined, fill, stroke, fillStroke,
				lineStroke, fillComposite, lineComposite, host, g);
	}

	/** An arc of {@code radius} pixels around a screen point, from 0 to {@code angle} radians. */
	public static void drawArc(Point2D center, double radius, double angle, Color color, GameHost host,
			Graphics2D g) {
		arc(g, center, radius, angle, color);
	}

	/** Same as {@link #drawArc}; {@code canvas} is the view it is drawn on. */
	public static void paint(Point2D center, double radius, double angle, Color color, Object canvas, Graphics2D g) {
		arc(g, center, radius, angle, color);
	}

	private static void arc(Graphics2D g, Point2D center, double radius, double angle, Color color) {
		if (center == null) {
			return;
		}
		Arc2D.Double arc = new Arc2D.Double(center.getX() - radius, center.getY() - radius, 2 * radius, 2 * radius,
				0.0, -Math.toDegrees(angle), Arc2D.OPEN);
		Paint old = g.getPaint();
		Stroke oldStroke = g.getStroke();
		g.setPaint(color == null ? Color.BLACK : color);
		g.setStroke(new BasicStroke(2.0f));
		g.draw(arc);
		g.setStroke(oldStroke);
		g.setPaint(old);
	}

	// ------------------------------------------------------------------ 2D lines, arrows, shapes, boxes

	/** The line between two screen points. */
	public static void drawLine(Graphics2D g, Tuple2d a, Tuple2d b, Color color, Stroke stroke,
			Composite composite) {
		line(g, new Point2D.Double(a.x, a.y), new Point2D.Double(b.x, b.y), color, stroke, composite);
	}

	private static void line(Graphics2D g, Point2D a, Point2D b, Color color, Stroke stroke, Composite composite) {
		Stroke oldStroke = g.getStroke();
		if (stroke != null) {
			g.setStroke(stroke);
		}
		marker(g, new Line2D.Double(a, b), null, color, false, true, composite);
		g.setStroke(oldStroke);
	}

	/**
	 * An arrow between two screen points: the line in {@code stroke} colour with {@code lineStroke}, and at each
	 * end asked for a head {@code headLength} long and {@code headWidth} wide, filled with {@code fill}.
	 */
	public static void drawArrow(Graphics2D g, Tuple2d start, Tuple2d end, double headWidth, double headLength,
			boolean showStart, boolean showEnd, Color fill, Color stroke, Stroke headStroke, Stroke lineStroke,
			Composite fillComposite, Composite lineComposite) {
		arrow(g, new Point2D.Double(start.x, start.y), new Point2D.Double(end.x, end.y), headWidth, headLength,
				showStart, showEnd, fill, stroke, headStroke, lineStroke, fillComposite, lineComposite);
	}

	private static void arrow(Graphics2D g, Point2D a, Point2D b, double headWidth, double headLength,
			boolean showStart, boolean showEnd, Color fill, Color stroke, Stroke headStroke, Stroke lineStroke,
			Composite fillComposite, Composite lineComposite) {
		if (stroke != null) {
			line(g, a, b, stroke, lineStroke, lineComposite);
		}
		if (headLength <= 0 || headWidth <= 0) {
			return;
		}
		Stroke oldStroke = g.getStroke();
		if (headStroke != null) {
			g.setStroke(headStroke);
		}
		if (showEnd) {
			marker(g, head(a, b, headWidth, headLength), fill, stroke, fill != null, stroke != null, fillComposite);
		}
		if (showStart) {
			marker(g, head(b, a, headWidth, headLength), fill, stroke, fill != null, stroke != null, fillComposite);
		}
		g.setStroke(oldStroke);
	}

	/** The head of an arrow from {@code from} pointing at {@code tip}. */
	private static Shape head(Point2D from, Point2D tip, double width, double length) {
		double dx = tip.getX() - from.getX();
		double dy = tip.getY() - from.getY();
		double d = Math.hypot(dx, dy);
		if (d == 0) {
			return new Path2D.Double();
		}
		double ux = dx / d;
		double uy = dy / d;
		double bx = tip.getX() - ux * length;
		double by = tip.getY() - uy * length;
		Path2D.Double path = new Path2D.Double();
		path.moveTo(tip.getX(), tip.getY());
		path.lineTo(bx - uy * width / 2, by + ux * width / 2);
		path.lineTo(bx + uy * width / 2, by - ux * width / 2);
		path.closePath();
		return path;
	}

	/** A shape outlined in {@code stroke} colour with {@code outlineStroke} and filled with {@code fill}. */
	public static void drawShape(Graphics2D g, Shape shape, Color stroke, Stroke outlineStroke, Color fill,
			boolean outlined, boolean filled, Composite composite) {
		Stroke old = g.getStroke();
		if (outlineStroke != null) {
			g.setStroke(outlineStroke);
		}
		marker(g, shape, fill, stroke, filled, outlined, composite);
		g.setStroke(old);
	}

	/** Same as {@link #drawShape}. */
	public static void paintShape(Graphics2D g, Shape shape, Color stroke, Stroke outlineStroke, Color fill,
			boolean outlined, boolean filled, Composite composite) {
		drawShape(g, shape, stroke, outlineStroke, fill, outlined, filled, composite);
	}

	/** A rectangle with the top left corner {@code corner}, painted in {@code style} as {@code mode} says. */
	public static void drawRectangle(Graphics2D g, Tuple2d corner, double width, double height, FillMode mode,
			RenderStyle style) {
		Rectangle2D.Double rect = new Rectangle2D.Double(corner.x, corner.y, width, height);
		paintStyled(g, rect, mode, style.getFillPaint(), style.getOutlinePaint(), style.getFillStroke(),
				style.getOutlineStroke(), style.getFillComposite(), style.getOutlineComposite());
	}

	/** A rectangle with the top left corner {@code corner}. */
	public static void drawRectangle(Graphics2D g, Tuple2d corner, double width, double height, FillMode mode,
			Paint fill, Paint outline, Stroke fillStroke, Stroke outlineStroke, Composite fillComposite,
			Composite outlineComposite) {
		Rectangle2D.Double rect = new Rectangle2D.Double(corner.x, corner.y, width, height);
		paintStyled(g, rect, mode, fill, outline, fillStroke, outlineStroke, fillComposite, outlineComposite);
	}

	/**
	 * A box with the top left corner {@code corner}, painted when {@code paint} is set.
	 *
	 * @return whether {@code mouse} lies in the box
	 */
	public static boolean drawBox(boolean paint, Tuple2f mouse, Graphics2D g, Tuple2d corner, double width,
			double height, FillMode mode, Paint fill, Paint outline, Stroke fillStroke, Stroke outlineStroke,
			Composite fillComposite, Composite outlineComposite) {
		Rectangle2D.Double rect = new Rectangle2D.Double(corner.x, corner.y, width, height);
		if (paint) {
			paintStyled(g, rect, mode, fill, outline, fillStroke, outlineStroke, fillComposite, outlineComposite);
		}
		return mouse != null && rect.contains(mouse.x, mouse.y);
	}

	/** Same as {@link #drawBox}. */
	public static boolean paintRectangle(boolean paint, Tuple2f mouse, Graphics2D g, Tuple2d corner, double width,
			double height, FillMode mode, Paint fill, Paint outline, Stroke fillStroke, Stroke outlineStroke,
			Composite fillComposite, Composite outlineComposite) {
		return drawBox(paint, mouse, g, corner, width, height, mode, fill, outline, fillStroke, outlineStroke,
				fillComposite, outlineComposite);
	}

	/**
	 * A box filled with {@code fill} and then covered with the pattern {@code hatch}, which also draws its border.
	 *
	 * @return whether {@code mouse} lies in the box
	 */
	public static boolean drawHatched(boolean paint, Tuple2f mouse, Graphics2D g, Tuple2d corner, double width,
			double height, FillMode mode, Paint fill, Paint hatch, Stroke fillStroke, Stroke outlineStroke,
			Composite fillComposite, Composite outlineComposite) {
		Rectangle2D.Double rect = new Rectangle2D.Double(corner.x, corner.y, width, height);
		if (paint) {
			paintStyled(g, rect, FillMode.FILLED, fill, null, fillStroke, null, fillComposite, null);
			paintStyled(g, rect, mode, hatch, hatch, fillStroke, outlineStroke, fillComposite, outlineComposite);
		}
		return mouse != null && rect.contains(mouse.x, mouse.y);
	}

	/** Fills the shape, and draws its border when the mode is not {@link FillMode#FILLED}. */
	private static void paintStyled(Graphics2D g, Shape shape, FillMode mode, Paint fill, Paint outline,
			Stroke fillStroke, Stroke outlineStroke, Composite fillComposite, Composite outlineComposite) {
		Paint oldPaint = g.getPaint();
		Stroke oldStroke = g.getStroke();
		Composite oldComposite = g.getComposite();
		try {
			if (fill != null) {
				g.setComposite(fillComposite != null ? fillComposite : oldComposite);
				g.setStroke(fillStroke != null ? fillStroke : oldStroke);
				g.setPaint(fill);
				g.fill(shape);
			}
			if (outline != null && mode != FillMode.FILLED) {
				g.setComposite(outlineComposite != null ? outlineComposite : oldComposite);
				g.setStroke(outlineStroke != null ? outlineStroke : oldStroke);
				g.setPaint(outline);
				g.draw(shape);
			}
		}
		finally {
			g.setPaint(oldPaint);
			g.setStroke(oldStroke);
			g.setComposite(oldComposite);
		}
	}

	// ------------------------------------------------------------------ handles

	/**
	 * The square handle of {@code size} pixels at the screen point, drawn in {@code style} when {@code paint} is
	 * set.
	 *
	 * @param mouse the mouse location in image coordinates ({@code transform} maps it to the screen), or null
	 * @return whether the mouse lies on the handle
	 */
	public static boolean drawHandle(boolean paint, Point2D mouse, Graphics2D g, MutablePoint2f point,
			RenderStyle style, float size, AffineTransform transform) {
		Rectangle2D.Double rect = new Rectangle2D.Double(point.x - size / 2.0, point.y - size / 2.0, size, size);
		if (paint && g != null && style != null) {
			paintStyled(g, rect, FillMode.FILLED_AND_HEDGE, style.getFillPaint(), style.getOutlinePaint(),
					style.getFillStroke(), style.getOutlineStroke(), style.getFillComposite(),
					style.getOutlineComposite());
		}
		if (mouse == null) {
			return false;
		}
		Point2D screen = transform == null ? mouse : transform.transform(mouse, null);
		return rect.contains(screen);
	}

	/** Same as {@link #drawHandle}. */
	public static boolean paintHandle(boolean paint, Point2D mouse, Graphics2D g, MutablePoint2f point,
			RenderStyle style, float size, AffineTransform transform) {
		return drawHandle(paint, mouse, g, point, style, size, transform);
	}

	// ------------------------------------------------------------------ text

	/** The height of a line of {@code text} in {@code font}. */
	public static float measure(Graphics2D g, String text, Font font) {
		FontMetrics fm = g.getFontMetrics(font);
		return fm.getAscent() + fm.getDescent();
	}

	/** Same as {@link #measure}. */
	public static float getTextHeight(Graphics2D g, String text, Font font) {
		return measure(g, text, font);
	}

	/**
	 * Text with its baseline at {@code position} (mapped by {@code transform}), moved left by {@code alignment}
	 * times its width (0 left aligned, 0.5 centred); with {@code outlined} set it gets an outline
	 * {@code outlineWidth} wide in {@code outline} colour.
	 */
	public static void drawText(Graphics2D g, String text, Tuple2d position, Font font, boolean outlined,
			Color color, Color outline, float outlineWidth, float alignment, AffineTransform transform) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Point2D p = new Point2D.Double(position.x, position.y);
		if (transform != null) {
			p = transform.transform(p, null);
		}
		Font oldFont = g.getFont();
		Paint oldPaint = g.getPaint();
		Stroke oldStroke = g.getStroke();
		try {
			if (font != null) {
				g.setFont(font);
			}
			FontMetrics fm = g.getFontMetrics();
			float x = (float) (p.getX() - alignment * fm.stringWidth(text));
			float y = (float) p.getY();
			if (outlined && outline != null && outlineWidth > 0) {
				Shape glyphs = g.getFont().createGlyphVector(g.getFontRenderContext(), text).getOutline(x, y);
				g.setStroke(new BasicStroke(outlineWidth));
				g.setPaint(outline);
				g.draw(glyphs);
			}
			g.setPaint(color == null ? Color.BLACK : color);
			g.drawString(text, x, y);
		}
		finally {
			g.setFont(oldFont);
			g.setPaint(oldPaint);
			g.setStroke(oldStroke);
		}
	}

	/**
	 * A label at the scene point: see {@link #drawText(double, double, String, boolean, boolean, Color, Color, int,
	 * int, int, Map, Graphics2D, boolean)}.
	 */
	public static void drawText(Tuple3Distance point, String text, boolean centerX, boolean centerY,
			Color background, Color color, int dx, int dy, int padding, Map<TextAttribute, ?> attributes,
			GameHost host, Graphics2D g, boolean boxed) {
		Point2D p = project(host, point);
		if (p != null) {
			drawText(p.getX(), p.getY(), text, centerX, centerY, background, color, dx, dy, padding, attributes, g,
					boxed);
		}
	}

	/**
	 * A label at the screen point (x, y) moved by (dx, dy), centred on it horizontally and vertically as asked,
	 * in the font of {@code attributes} (the graphics' font when null); with {@code boxed} set it is drawn on a box
	 * of {@code background} colour with {@code padding} pixels around the text.
	 */
	public static void drawText(double x, double y, String text, boolean centerX, boolean centerY, Color background,
			Color color, int dx, int dy, int padding, Map<TextAttribute, ?> attributes, Graphics2D g, boolean boxed) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Font font = attributes == null ? g.getFont() : g.getFont().deriveFont(attributes);
		FontMetrics fm = g.getFontMetrics(font);
		int width = fm.stringWidth(text);
		int height = fm.getAscent() + fm.getDescent();
		double left = x + dx - (centerX ? width / 2.0 : 0.0);
		double top = y + dy - (centerY ? height / 2.0 : 0.0);
		Font oldFont = g.getFont();
		Paint oldPaint = g.getPaint();
		try {
			if (boxed && background != null) {
				g.setPaint(background);
				g.fill(new Rectangle2D.Double(left - padding, top - padding, width + 2.0 * padding,
						height + 2.0 * padding));
			}
			g.setFont(font);
			g.setPaint(color != null ? color : Color.BLACK);
			g.drawString(text, (float) left, (float) (top + fm.getAscent()));
		}
		finally {
			g.setFont(oldFont);
			g.setPaint(oldPaint);
		}
	}

	private static void drawLabel(Graphics2D g, String text, double x, double y, Color background, Color color,
			Font font, int padding) {
		drawText(x, y, text, false, false, background, color, 0, 0, padding, font.getAttributes(), g, true);
	}
}
