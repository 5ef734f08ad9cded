package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Objects;

import org.jogamp.java3d.BranchGroup;

/**
 * The top view of a site: shows the scene of a campaign node from above with a parallel projection, as
 * a map that can be moved, zoomed and centered on a point. The other views draw their markers in it.
 */
public class SceneView extends Viewport2 implements PayloadListener {

	private static final long serialVersionUID = 1L;

	/** Pixels per meter of the map at scale 1. */
	private static final float BASE_PIXELS_PER_METER = 10.0f;

	/**
	 * The view of a panorama from one of its stations: the station (locator), the point it is shown
	 * from, the kind of image and the field of view.
	 */
	public record Viewpoint(@TypeUseAnnotation Attribute locator, @TypeUseAnnotation MutablePoint3d holder,
		@TypeUseAnnotation DisplayMode2 viewType, @TypeUseAnnotation Double fov, @TypeUseAnnotation PanoramaView parent) {

		public void setHolder(final MutablePoint3d holder) {
			this.holder.set(holder);
		}

		public Viewpoint(@TypeUseAnnotation PanoramaView parent, @TypeUseAnnotation Attribute locator, //
				@TypeUseAnnotation Double fov, @TypeUseAnnotation DisplayMode2 viewType) {
			this(Objects.requireNonNull(locator, strings[1]), new MutablePoint3d(), viewType, fov, parent);
			final StackTraceElement ste = new Throwable().getStackTrace()[1];
			Log.LOG.debug(strings[0] + this + strings[4] + ste.getMethodName());
		}

		@Override
		public String toString() {
			final String pv = parent.getLabel();
			final String l = locator.getName();
			return strings[3] + pv + strings[2] + l;
		}

		@TypeUseMarker
		public String getLocatorName() {
			return locator != null ? locator.getName() : null;
		}

		@Override
		public int hashCode() {
			return this.locator.hashCode() ^ this.viewType.hashCode() ^ fov.hashCode() ^ holder.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof final Viewpoint o) {
				return isSameAs(o);
			}
			return false;
		}

		public boolean isSameAs(final Viewpoint o) {
			if (o == null) {
				return false;
			}
			if (locator == null)
				if (o.locator == null) {
					return true;
				} else {
					return false;
				}
			return this.locator.matches(o.locator);
		}

		@Override
		public @TypeUseAnnotation Attribute locator() {
			return locator;
		}

		@Override
		public @TypeUseAnnotation MutablePoint3d holder() {
			return holder;
		}

		@Override
		public @TypeUseAnnotation DisplayMode2 viewType() {
			return viewType;
		}

		@Override
		public @TypeUseAnnotation Double fov() {
			return fov;
		}

		@Override
		public @TypeUseAnnotation PanoramaView parent() {
			return parent;
		}
	}

	private CampaignItem node;
	private CampaignItem selectedItem;
	private int selectedIndex = -1;
	private Viewport2 model;
	private String viewLabel = "";
	private boolean autoRepaint;
	private boolean mapEnabled = true;
	private boolean locked;

	public SceneView(AppContext app, PickMode pickMode, String name) {
		super(app, false, false, ViewMode.TOP_VIEW);
		this.pickMode = pickMode;
		this.defaultPickMode = pickMode;
		setViewName(name);
		getCanvas().setProjection(Projection.ORTHOGRAPHIC);
		getCanvas().setCamera(new MutablePoint3d(0, 100, 0), null, new MutablePoint3d(), null, false, false);
		getCanvas().setUpVector(new geometry.Vector3Double(0, 0, -1));
		setCameraPreset(CameraPreset.BIRDS_EYE);
		add(getCanvas(), BorderLayout.CENTER);
		setPreferredSize(new Dimension(400, 400));
		// the parallel projection is scaled to the canvas' width, which it only has once laid out
		getCanvas().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateView();
			}
		});
	}

	@Override
	public void onPayload(Binding binding) {
		if (autoRepaint) {
			scheduleViewUpdate();
		}
	}

	// ---------------------------------------------------------------- shown node

	/** Shows the scene of the node; centers the map on {@code location} when given. */
	public void showNode(CampaignItem node, MutablePoint3d location, PathKey key) {
		this.node = node;
		if (location != null) {
			lookAt(location, key, -1.0);
		} else {
			refreshScene();
		}
	}

	/** Same as {@link #showNode(CampaignItem, MutablePoint3d, PathKey)}, under the given root. */
	public void load(CampaignItem root, MutablePoint3d location, PathKey key) {
		showNode(root, location, key);
	}

	public CampaignItem getCurrentNode() {
		return node;
	}

	/** The campaign node shown. */
	public CampaignItem getCampaign() {
		return node;
	}

	/** The display settings of the node shown, or null when no node is shown. */
	public XmlSettings getSettings() {
		return node != null ? node.getSettings() : null;
	}

	/** Same as {@link #getCampaign()}. */
	public CampaignItem getScene() {
		return node;
	}

	public void clearNode() {
		node = null;
		selectedItem = null;
		selectedIndex = -1;
		refreshScene();
	}

	/** Rebuilds the scene of the node shown. */
	public void refreshScene() {
		getCanvas().refreshView(true);
		repaint();
	}

	/** Same as {@link #refreshScene()}. */
	public void refreshView() {
		refreshScene();
	}

	public void setSelection(CampaignItem item) {
		this.selectedItem = item;
		scheduleViewUpdate();
	}

	/** Selects the child of the shown node at the given index (-1: none). */
	public void setSelection(int index) {
		this.selectedIndex = index;
		if (index < 0) {
			selectedItem = null;
		}
		scheduleViewUpdate();
	}

	public CampaignItem getSelectedItem() {
		return selectedItem;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** The view whose markers this map shows, or null. */
	public Viewport2 getModel() {
		return model;
	}

	public void setModel(Viewport2 model) {
		this.model = model;
		scheduleViewUpdate();
	}

	// ---------------------------------------------------------------- map

	public void setViewLabel(String label) {
		this.viewLabel = label != null ? label : "";
		setLabel(this.viewLabel);
	}

	public String getViewLabel() {
		return viewLabel;
	}

	public void setAutoRepaint(boolean autoRepaint) {
		this.autoRepaint = autoRepaint;
	}

	public void setMapEnabled(boolean enabled) {
		this.mapEnabled = enabled;
		scheduleViewUpdate();
	}

	public boolean isMapEnabled() {
		return mapEnabled;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		setNavigationEnabled(!locked);
	}

	public boolean isLocked() {
		return locked;
	}

	/** The canvas that drives the map (its camera and pick controls). */
	public GameHost getControls() {
		return getCanvas();
	}

	/** Pixels per meter of the map at its current scale. */
	public float getPixelsPerMeter() {
		return (float) (BASE_PIXELS_PER_METER * getScale());
	}

	/**
	 * Centers the map on {@code location} (in the coordinates of {@code key} when given), at the given
	 * scale when it is positive.
	 */
	public void lookAt(MutablePoint3d location, PathKey key, double scale) {
		if (location == null) {
			return;
		}
		MutablePoint3d target = key != null ? PathKey.toWorld(location, key) : location;
		centerOn(target.x, target.z, scale > 0 ? scale : getScale());
	}

	/** Centers the map on the ground point (x, z) at the given scale; false when nothing changed. */
	public boolean centerOn(double x, double z, double scale) {
		if (!Double.isFinite(x) || !Double.isFinite(z)) {
			return false;
		}
		GameHost canvas = getCanvas();
		MutablePoint3d eye = canvas.getEyePosition((Object) null);
		double height = Math.max(eye.y, 1.0);
		canvas.setCamera(new MutablePoint3d(x, height, z), null, new MutablePoint3d(x, 0, z), null, false, false);
		if (scale > 0) {
			canvas.setScale(scale);
		}
		handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
		updateView();
		return true;
	}

	/** Restores a stored view: the camera at {@code location} looking down, at the given scale. */
	public void restoreView(MutablePoint3d location, PathKey key, double scale) {
		lookAt(location, key, scale);
	}

	/** Draws a marker of the given size (pixels) at a location of the map. */
	public void drawAt(MutablePoint3d location, PathKey texturePath, float width, float height) {
		if (location == null) {
			return;
		}
		MutablePoint3d world = texturePath != null ? PathKey.toWorld(location, texturePath) : new MutablePoint3d(location);
		addOverlay(new Renderer2() {
			@Override
			public boolean render(java.awt.Graphics2D g, ViewMode mode, Viewport2 scene) {
				geometry.MutablePoint2d p = scene.getCanvas().project(world);
				if (!Double.isFinite(p.x) || !Double.isFinite(p.y)) {
					return false;
				}
				g.drawRect((int) Math.round(p.x - width / 2), (int) Math.round(p.y - height / 2), Math.round(width),
						Math.round(height));
				return true;
			}

			@Override
			public boolean isVisibleIn(Viewport2 scene) {
				return scene == SceneView.this;
			}
		});
	}

	@Override
	public boolean isCompatibleWith(Viewport2 v) {
		return v != null && v != this && v.getViewMode() != ViewMode.TOP_VIEW;
	}

	@Override
	public BranchGroup buildBranchGroup(Viewport2 host, BranchGroup container) {
		return null;
	}

	@Override
	protected java.util.List<Tool> getActions() {
		return Arrays.asList(Tool.ZOOM, Tool.RESET_VIEW, Tool.LOCALIZE_ON_2D);
	}

	private static String lastName;

	public static void setLastName(final String string) {
		lastName = string;
	}

	public static String getLastName() {
		return lastName;
	}

	private static final String[] strings;
	static {
		setLastName(null);
		final int[] mask = { 31, 116, 19, 60, 97, 91, 25 };
		final String[] decoded = new String[5];
		int count = 0;
		String blob = "";
		int chunkLength = 8;
		int key = 59;
		boolean secondBlob = false;
		int pos = -1;
		// Each chunk is followed by the length of the next one; the second blob uses another key.
		if (blob.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= key ^ mask[j % 7];
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blob.length()) {
				chunkLength = blob.charAt(pos);
			} else if (!secondBlob) {
				blob = "";
				chunkLength = 17;
				key = 22;
				pos = -1;
				secondBlob = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
