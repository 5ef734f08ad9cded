/*
 * Shows a BufferedImage in a Swing panel that the user pans by dragging and zooms with the mouse
 * wheel, with MarkerPainter shapes drawn over it in image coordinates. One AffineTransform
 * (uniform scale plus translation) maps image to panel coordinates, and painting, hit testing,
 * zooming and panning all read or rewrite it. The mouse handlers share gesture state: mouseMoved
 * picks the shape under the cursor as activeShape, mousePressed snapshots the transform and that
 * shape, mouseDragged either pans or moves the shape's anchor, and mouseReleased settles which
 * shape is active and notifies the registered ValueListeners. Static helpers convert an OpenCV Mat
 * to a BufferedImage and hold a class-wide state integer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import geometry.Distanceable;
import geometry.MutablePoint2f;
import geometry.MutablePoint3f;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.opencv.core.Mat;

public class ZoomImagePanel extends JPanel implements MouseListener,
		MouseMotionListener, MouseWheelListener, KeyListener,
		ComponentListener, ItemListener, ActionListener {

	/**
	 * Pick radius in screen pixels; pickShapeAt turns it into image units at the current zoom.
	 */
	private static final int HIT_TOLERANCE = 4;

	private final EventListenerList listeners = new EventListenerList();

	private String description;
	private String title = "";
	private Color backgroundColor = new Color(238, 238, 238);

	/**
	 * Only ever set with equal x and y scale and no shear, so getScaleX alone gives the current
	 * zoom.
	 */
	private AffineTransform transform = new AffineTransform();

	private BufferedImage image = null;
	private ArrayList<MarkerPainter> shapes = new ArrayList<MarkerPainter>();
	private MarkerPainter activeShape = null;

	/**
	 * These press fields are a snapshot taken in mousePressed; mouseDragged rebuilds the transform
	 * from them plus the total mouse offset, so a drag does not build up error from each
	 * intermediate event.
	 */
	private int pressX = 0;
	private int pressY = 0;
	private double originX = 0.0;
	private double originY = 0.0;
	private double originScale = 1.0;
	private boolean pressed = false;
	private boolean dragged = false;
	/**
	 * Shape that was active when the button went down; while it is non-null, dragging moves its
	 * anchor instead of panning the view.
	 */
	private MarkerPainter dragShape = null;
	/**
	 * When true, the next release without a drag adds a shape at that point and clears the flag.
	 */
	private boolean addMode = false;

	private String tooltip = "";
	/**
	 * Set by fitToWidth while the panel has no width; update performs the deferred fit and clears
	 * it.
	 */
	private boolean fitOnResize;

	private GraphicsPainter overlayPainter;

	public void setBackgroundColor(Color backgroundColor) {
		if (backgroundColor == null)
			return;
		this.backgroundColor = backgroundColor;
		setBackground(this.backgroundColor);
	}

	public void clearShapes() {
		shapes.clear();
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public GraphicsPainter getOverlayPainter() {
		return overlayPainter;
	}

	public void setOverlayPainter(GraphicsPainter painter) {
		this.overlayPainter = painter;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String s) {
		tooltip = s;
		setToolTipText(s);
	}

	/**
	 * The identity check keeps the same listener object from being registered twice, since
	 * EventListenerList itself accepts duplicates.
	 */
	public void addViewListener(ValueListener l) {
		ValueListener[] registered = listeners.getListeners(ValueListener.class);
		for (int i = 0; i < registered.length; i++) {
			if (registered[i] == l)
				return;
		}
		listeners.add(ValueListener.class, l);
	}

	public void removeViewListener(ValueListener l) {
		listeners.remove(ValueListener.class, l);
	}

	public ValueListener[] getViewListeners() {
		return listeners.getListeners(ValueListener.class);
	}

	public void addShape(MarkerPainter shape, boolean repaint) {
		shapes.add(shape);
		if (repaint)
			repaint();
	}

	/**
	 * Clears activeShape so hover and drag cannot keep using the shape being replaced; an index at
	 * or past the end appends, so index 5 on a two-element list stores the shape at index 2.
	 */
	public void replaceShape(int index, MarkerPainter shape, boolean repaint) {
		activeShape = null;
		shape.setImage(image);
		if (shapes.size() <= index) {
			shapes.add(shape);
		} else {
			shapes.set(index, shape);
		}
		if (repaint)
			repaint();
	}

	/**
	 * Only rewrites the transform; the caller must repaint.
	 */
	public void setZoomAndOffset(double zoom, double dx, double dy) {
		transform.setTransform(zoom, 0.0, 0.0, zoom, dx, dy);
	}

	/**
	 * Sets the zoom with zero offset to find where the image point lands, then offsets so that
	 * point sits at the panel's middle; with zoom 2, point (100,50) and a 400x300 panel, the point
	 * lands at (200,100), giving dX 0 and dY 50.
	 */
	public void centerOn(MutablePoint2f position, double zoom) {
		transform.setTransform(zoom, 0, 0, zoom, 0, 0);
		MutablePoint2f imagePoint = Painter.transformPoint(position,
				new AffineTransform());
		Point2D panelPoint = new Point2D.Double();
		transform.transform(new Point2D.Double(imagePoint.x, imagePoint.y),
				panelPoint);
		double dX = 0.5 * getWidth() - panelPoint.getX();
		double dY = 0.5 * getHeight() - panelPoint.getY();
		transform.setTransform(zoom, 0, 0, zoom, dX, dY);
		repaint();
	}

	public ZoomImagePanel(BufferedImage image, String title, String description) {
		initialize(image, title, description);
	}

	/**
	 * Reads the class-wide state before initializing and stores it back incremented by one when
	 * Settings4.current() returns null.
	 */
	public ZoomImagePanel(BufferedImage image, String title,
			String description, Color background) {
		int currentState = getState();
		backgroundColor = background;
		initialize(image, title, description);
		if (Settings4.current() == null) {
			currentState++;
			setState(currentState);
		}
	}

	/**
	 * The panel registers itself for its own mouse, wheel, key and component events; it is made
	 * focusable so key events can reach it, and the null layout leaves any child placement to the
	 * caller.
	 */
	public void initialize(BufferedImage image, String title, String description) {
		setBackground(backgroundColor);
		setLayout(null);
		setImageFit(image, true);
		this.title = title;
		this.description = description;
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		addComponentListener(this);
		setFocusable(true);
	}

	public void setImage(BufferedImage image) {
		setImageFit(image, true);
	}

	/**
	 * With fit true the repaint happens inside fitToWidth.
	 */
	public void setImageFit(BufferedImage image, boolean fit) {
		this.image = image;
		if (fit) {
			fitToWidth();
			return;
		}
		repaint();
	}

	/**
	 * Zoom is panel width over image width, then the image middle is centred; an 800-pixel panel
	 * and a 1600-pixel image give zoom 0.5, and integer division puts the middle of a 1601-wide
	 * image at x 800.
	 */
	public void fitToWidth() {
		if (image == null)
			return;
		double zoom = getWidth() / (double) image.getWidth();
		if (zoom == 0) {
			zoom = 1;
			// the panel has no width yet; fit again once it is laid out
			fitOnResize = true;
		}
		MutablePoint2f position = new MutablePoint2f(image.getWidth() / 2,
				image.getHeight() / 2);
		centerOn(position, zoom);
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		update(g);
	}

	@Override
	public void update(Graphics g) {
		// fitOnResize is only set by fitToWidth after its null-image check, and this repeats that
		// fit once the panel has a real width.
		if (fitOnResize && getWidth() > 0) {
			double zoom = getWidth() / (double) image.getWidth();
			MutablePoint2f position = new MutablePoint2f(image.getWidth() / 2,
					image.getHeight() / 2);
			centerOn(position, zoom);
			fitOnResize = false;
		}

		// The offscreen buffer covers only the clip; translating by minus the clip origin lets
		// everything below draw in panel coordinates yet land inside the buffer, and 200x100 is
		// used when there is no clip.
		Rectangle clip = g.getClipRect();
		if (clip == null)
			clip = new Rectangle(200, 100);
		Image buffer = createImage(clip.width, clip.height);
		Graphics offscreen = buffer.getGraphics();
		offscreen.setColor(getBackground());
		offscreen.fillRect(0, 0, clip.width, clip.height);
		offscreen.setColor(getForeground());
		offscreen.translate(-clip.x, -clip.y);
		Graphics2D panelGraphics = (Graphics2D) offscreen;
		panelGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		panelGraphics.setRenderingHint(
				RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		panelGraphics.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		if (image == null) {
			panelGraphics.clearRect(0, 0, clip.width, clip.height);
		} else {
			// The overlay is painted first, so the image covers it where they overlap, and the
			// shapes are painted last so they appear on top of both.
			if (overlayPainter != null) {
				overlayPainter.paint(panelGraphics, transform);
			}
			panelGraphics.drawImage(image, transform, this);
			if (shapes != null) {
				for (Iterator<MarkerPainter> iterator = shapes.iterator(); iterator
						.hasNext();) {
					// paintOrHit in painting mode (first argument true, no point); findShapesAt
					// calls the same method with false for hit testing.
					iterator.next().paintOrHit(true, null, panelGraphics, 6,
							transform);
				}
			}
		}

		// Resets the buffer's transform before the buffer is copied to the panel at the clip
		// origin.
		panelGraphics.setTransform(new AffineTransform());
		g.drawImage(buffer, clip.x, clip.y, this);
	}

	/**
	 * Keeps the image point under screenPosition fixed: it finds that point with the old
	 * transform, applies the new scale with the old offset, sees where the point now lands and
	 * shifts the offset back by the difference. At scale 1 with no offset and cursor (100,100),
	 * zoom 2 moves the point to (200,200), so the offset becomes (-100,-100).
	 */
	public void zoomAt(double zoom, Point2D screenPosition, boolean force) {
		double transX = transform.getTranslateX();
		double transY = transform.getTranslateY();
		MutablePoint2f scalePoint = Painter.screenToImage(screenPosition.getX(),
				screenPosition.getY(), transform);
		transform.setTransform(zoom, 0.0, 0.0, zoom, transX, transY);
		MutablePoint2f imagePoint = Painter.transformPoint(scalePoint,
				new AffineTransform());
		Point2D panelPoint = new Point2D.Double();
		transform.transform(new Point2D.Double(imagePoint.x, imagePoint.y),
				panelPoint);
		transform.setTransform(zoom, 0.0, 0.0, zoom,
				transX - (panelPoint.getX() - screenPosition.getX()), transY
						- (panelPoint.getY() - screenPosition.getY()));
		if (force)
			repaint();
	}

	/**
	 * Takes the first shape reporting hover and compares it with activeShape; when they differ, it
	 * sets the hovered flag on activeShape and clears it on every other shape. It repaints only
	 * when there was no active shape, and it iterates a copy of the list.
	 */
	public void updateSelection() {
		boolean repaint = false;
		MarkerPainter oldActiveShape = activeShape;
		MarkerPainter hoveredShape = null;

		ArrayList<MarkerPainter> shapeCopy = new ArrayList<MarkerPainter>();
		shapeCopy.addAll(shapes);
		if (shapeCopy.size() > 0) {
			for (Iterator<MarkerPainter> iterator = shapeCopy.iterator(); iterator
					.hasNext();) {
				MarkerPainter shape = iterator.next();
				if (shape.isHovered()) {
					hoveredShape = shape;
					break;
				}
			}
			boolean changed = oldActiveShape != hoveredShape;
			if (changed) {
				for (Iterator<MarkerPainter> iterator = shapeCopy.iterator(); iterator
						.hasNext();) {
					MarkerPainter shape = iterator.next();
					if (shape != oldActiveShape) {
						shape.setHovered(false);
					} else {
						shape.setHovered(true);
					}
				}
			}
			if (oldActiveShape == null && changed) {
				repaint = true;
			}
		}
		shapeCopy.clear();
		if (repaint) {
			repaint();
		}
	}

	/**
	 * Returns at most one entry under key STRINGS[6]: the first shape in list order whose hit test
	 * succeeds, or an empty store on a miss. An identity transform is used because the point is
	 * already in image coordinates.
	 */
	private PropertyStore findShapesAt(MutablePoint2f point, float tolerance) {
		PropertyStore pickedShapes = new PropertyStore();
		AffineTransform panelTransform = new AffineTransform();
		for (Iterator<MarkerPainter> iter = shapes.iterator(); iter.hasNext();) {
			MarkerPainter marker = iter.next();
			if (marker.paintOrHit(false, point, (Graphics2D) getGraphics(),
					tolerance, panelTransform)) {
				pickedShapes.put(STRINGS[6], marker);
				return pickedShapes;
			}
		}
		return pickedShapes;
	}

	/**
	 * The tolerance is the image-space distance between the cursor and a point HIT_TOLERANCE
	 * pixels to its right, so at zoom 2 it is 2 image units. activeShape is cleared first, so a
	 * miss leaves no shape active.
	 */
	private boolean pickShapeAt(int x, int y, MutablePoint3f shapePoint) {
		activeShape = null;
		boolean picked = false;

		MutablePoint2f point = Painter.screenToImage(x, y, transform);
		PropertyStore pickedShapes = findShapesAt(point,
				(float) Geometry2.distance((Distanceable) point,
						(Distanceable) Painter.screenToImage(x + HIT_TOLERANCE, y, transform)));
		if (pickedShapes.size() > 0) {
			picked = true;
			for (int i = 0; i < pickedShapes.size(); i++) {
				String key = (String) pickedShapes.keyAt(i);
				if (key.equals(STRINGS[6])) {
					activeShape = (MarkerPainter) pickedShapes.getValue(key);
				}
			}
		}

		return picked;
	}

	/**
	 * The anchor is stored in image coordinates so the shape follows later pans and zooms, and the
	 * new shape starts active.
	 */
	private void addShapeAt(int x, int y) {
		MarkerPainter shape = new MarkerPainter(image);
		shape.setAnchor(Painter.screenToImage(x, y, transform));
		shapes.add(shape);
		Log.LOG.debug(STRINGS[7]);
		shape.setActive(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentResized(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
		e.getKeyCode();
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Negative units zoom in by 10/9 and positive units zoom out by 9/10 per event; because
		// the factors are reciprocal, one step in and one step out restore the scale. Block
		// scrolling is ignored.
		int dir = e.getUnitsToScroll();
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			double zoom = (dir < 0 ? 10 / (double) 9 : 9 / (double) 10);
			zoomAt(zoom * transform.getScaleX(), new Point2D.Double(e.getX(),
					e.getY()), false);
			repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Setting dragged makes mouseReleased skip click handling. When panning, translation is
		// origin plus delta, so an origin of (10,20) dragged by (5,-3) gives (15,17), and applying
		// the scale afterwards leaves that translation unchanged.
		int dX = e.getX() - pressX;
		int dY = e.getY() - pressY;
		dragged = true;
		if (dragShape == null) {
			transform.setToTranslation(originX + dX, originY + dY);
			transform.scale(originScale, originScale);
			repaint();
			return;
		}
		MutablePoint2f point = Painter.screenToImage(e.getX(),
				e.getY(), transform);
		dragShape.setAnchor(point);
		// The event is built once, only if a listener exists, and the same instance is passed to
		// every listener.
		ValueEvent event = null;
		for (ValueListener listener : getViewListeners()) {
			if (event == null) {
				PropertyStore userData = new PropertyStore();
				userData.put(STRINGS[1], this);
				userData.put(STRINGS[0], point);
				userData.put(STRINGS[3], Boolean.valueOf(true));
				userData.put(STRINGS[5], dragShape);
				event = new ValueEvent(userData);
			}
			listener.onValueChanged(event);
		}
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		MutablePoint3f p = new MutablePoint3f(0, 0,
				0);
		// Hover picking refreshes activeShape on every move, and mousePressed then captures it as
		// the drag target.
		if (pickShapeAt(e.getX(), e.getY(), p))
			repaint();
		updateSelection();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A double-click moves the first shape's anchor to the clicked image point; consuming the
		// event stops other handlers from acting on it again.
		if (e.getClickCount() == 2 && !e.isConsumed() && !shapes.isEmpty()) {
			MutablePoint2f point = Painter.screenToImage(e.getX(),
					e.getY(), transform);
			shapes.get(0).setAnchor(point);
			e.consume();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressX = e.getX();
		pressY = e.getY();
		originX = transform.getTranslateX();
		originY = transform.getTranslateY();
		originScale = transform.getScaleX();
		pressed = true;
		dragShape = activeShape;
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// Re-picks at the release point so activeShape matches where the button came up. Without a
		// drag, that shape is made active and any other active shape is deactivated. Listeners
		// receive the release point and whether a drag happened, and dragged is reset afterwards
		// so the next gesture starts clear.
		pressed = false;
		MutablePoint3f p = new MutablePoint3f(0, 0,
				0);
		pickShapeAt(e.getX(), e.getY(), p);
		pressed = false;
		if (!dragged) {
			if (addMode) {
				addShapeAt(e.getX(), e.getY());
				addMode = false;
			}
			for (Iterator<MarkerPainter> iterator = shapes.iterator(); iterator
					.hasNext();) {
				MarkerPainter shape = iterator.next();
				if (shape == activeShape) {
					shape.setActive(true);
				} else if (shape.isActive()) {
					shape.setActive(false);
				}
			}
		}
		ValueEvent event = null;
		for (ValueListener listener : getViewListeners()) {
			if (event == null) {
				MutablePoint2f point = Painter.screenToImage(e
						.getX(), e.getY(), transform);
				PropertyStore givenUserData = new PropertyStore();

				givenUserData.put(STRINGS[4], this);
				givenUserData.put(STRINGS[8], point);
				givenUserData.put(STRINGS[2], Boolean.valueOf(dragged));
				event = new ValueEvent(givenUserData);
			}
			listener.onValueChanged(event);
		}
		dragged = false;
		repaint();
	}

	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * The Mat's bytes are copied unchanged into the raster's backing array, so they must be 8-bit
	 * and laid out as the chosen type expects: one byte per pixel for gray, and three per pixel in
	 * BGR order otherwise.
	 */
	public static BufferedImage toBufferedImage(Mat mat) {
		int type = BufferedImage.TYPE_BYTE_GRAY;
		if (mat.channels() > 1) {
			type = BufferedImage.TYPE_3BYTE_BGR;
		}
		BufferedImage image = new BufferedImage(mat.width(), mat.height(), type);
		mat.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
		return image;
	}

	/**
	 * Class-wide counter that the static initializer sets and the colour-taking constructor may
	 * increment.
	 */
	private static int state;

	public static void setState(int state) {
		ZoomImagePanel.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 50 while the state is 0, otherwise 0.
	 */
	public static int getRenderFlag() {
		if (getState() == 0) {
			return 50;
		}
		return 0;
	}

	/**
	 * Nine entries filled by the static initializer; they serve as keys in listener event data and
	 * hit results, and as the text logged in addShapeAt.
	 */
	private static final String[] STRINGS;

	// Decodes the string table: two packed sections of length-prefixed,
	// XOR-scrambled chunks.
	static {
		String[] strings = new String[9];
		int count = 0;
		setState(103);
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int position = -1;
		int key = 45;
		boolean lastSection = false;
		// Each pass skips one character, unscrambles the next chunk and interns it into the next
		// slot; the character right after a chunk gives the next chunk's length. When a section
		// runs out, the loop switches to the second section's text, initial length and key, and it
		// stops after that section.
		if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the chunk and is
				// combined with the section key before each character is XORed.
				switch (index % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 78;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastSection)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			position = -1;
			key = 31;
			lastSection = true;
		}
		STRINGS = strings;
	}
}
