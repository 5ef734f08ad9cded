package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jogamp.vecmath.Matrix4f;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * An attribute of a site: something placed in it and usually backed by a file (an image, a scan, a
 * camera position, a locator). It has a pose (position, looking direction, up and right vectors,
 * target), a name, label and type, the document it belongs to, its files (image, project, output)
 * and the state of its processing (usable, errors, tiled ...).
 * <p>
 * The constants are attributes that stand for a kind rather than for one thing: {@link #EXCLUDED}
 * is the result of a containment test that excludes, {@link #EXTENSION_TYPE} gives the extension of
 * the attribute files and {@link #FILE_NAMES} the names of their tiles.
 */
public class Attribute implements AppearanceSource {

	/** The result of a test that excludes the point or box. */
	public static final Attribute EXCLUDED = new Attribute((Path) null, null, false);
	/** The kind of the attribute files: gives their extension. */
	public static final Attribute EXTENSION_TYPE = new Attribute((Path) null, null, false);
	/** The kind of the tile files: gives their names. */
	public static final Attribute FILE_NAMES = new Attribute((Path) null, null, false);

	private final Path path;
	private final Object source;
	private final boolean folder;

	private String name;
	private String label;
	private String typeName;
	private String sourceName;
	private String extension = "";
	private int key;
	private int count;
	private Document3 document;
	private Attribute primary;
	private Attribute topLevel;
	private NodeWrapper node;
	private final MutablePoint3d position = new MutablePoint3d();
	private final MutablePoint3d origin = new MutablePoint3d();
	private final MutablePoint3d initialOrigin = new MutablePoint3d();
	private MutablePoint3d target;
	private final Vector3Double direction = new Vector3Double(0.0, 0.0, -1.0);
	private final Vector3Double up = new Vector3Double(0.0, 1.0, 0.0);
	private final Vector3Double right = new Vector3Double(1.0, 0.0, 0.0);
	private double angle;
	private double zoom = 1.0;
	private double focal = 1.0;
	private Path imagePath;
	private Path projectPath;
	private Path outputPath;
	private ImageInfo imageInfo;
	private final PropertyBag properties = new PropertyBag();
	private final List<Object> retained = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	private Date created;
	private boolean modified;
	private boolean active = true;
	private boolean alternate;
	private boolean available = true;
	private boolean bounded;
	private boolean usable = true;
	private boolean uhd;
	private boolean tiled;
	private boolean shown = true;
	private String subject;
	private String fileBaseName;
	private int alpha = 255;
	private int quality = 100;
	private int offset;
	private boolean locked;
	private TypedValue creator;
	private Container2 container;
	/** The stage the attribute's files are in. */
	private Location2 stage = Location2.PUBLISHED;

	public Attribute(Path path) {
		this(path, null, path != null && Files.isDirectory(path));
	}

	public Attribute(Path path, Object source, boolean folder) {
		this.path = path;
		this.source = source;
		this.folder = folder;
		Path fileName = path == null ? null : path.getFileName();
		this.name = fileName == null ? "" : fileName.toString();
		this.imagePath = path;
	}

	// ------------------------------------------------------------------ files

	/** Whether {@code path} names a file or folder that exists. */
	public static boolean isValidPath(Path path) {
		return path != null && Files.exists(path);
	}

	/** The keywords of {@code attribute}: its label and type, for the metadata of its files. */
	public static String keywordsOf(Attribute attribute) {
		if (attribute == null) {
			return "";
		}
		StringBuilder words = new StringBuilder();
		if (attribute.getLabel() != null) {
			words.append(attribute.getLabel());
		}
		if (attribute.getTypeName() != null && !attribute.getTypeName().isEmpty()) {
			if (words.length() > 0) {
				words.append(' ');
			}
			words.append(attribute.getTypeName());
		}
		return words.toString();
	}

	/** The extension of the files of this kind. */
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension == null ? "" : extension;
	}

	/** The name of the file of {@code baseName}: with this kind's extension, in lower case when {@code lowerCase}. */
	public String nameFor(String baseName, boolean lowerCase) {
		String fileName = baseName + extension;
		return lowerCase ? fileName.toLowerCase() : fileName;
	}

	public Path getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}

	public Object getSource() {
		return source;
	}

	public Path getImagePath() {
		return imagePath;
	}

	public void setImagePath(Path imagePath) {
		this.imagePath = imagePath;
	}

	public Path getProjectPath() {
		return projectPath != null ? projectPath : path;
	}

	public void setProjectPath(Path projectPath) {
		this.projectPath = projectPath;
	}

	public Path getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(Path outputPath) {
		this.outputPath = outputPath;
	}

	public String getSourceName() {
		return sourceName != null ? sourceName : name;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setFileBaseName(String fileBaseName) {
		this.fileBaseName = fileBaseName;
	}

	public String getBaseName() {
		return fileBaseName != null ? fileBaseName : name;
	}

	/** Whether the attribute's file lies in a container (a folder or archive of its own). */
	public boolean hasContainer() {
		return path != null && path.getParent() != null;
	}

	public ImageInfo getImageInfo() {
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			imageInfo.setName(getBaseName());
		}
		return imageInfo;
	}

	/** The description of the attribute's images: their sizes and the names of their files. */
	public ImageInfo getMetadata() {
		return getImageInfo();
	}

	/**
	 * The folder of the attribute's images (the attribute's folder, or the folder its file lies in);
	 * null when it has none.
	 */
	public Container2 getContainer() {
		if (!hasContainer()) {
			return null;
		}
		if (container == null) {
			container = new Container2(this, folder ? path : path.getParent(), false);
		}
		return container;
	}

	/** A source of the attribute's images, read from the files of its folder. */
	public CacheSource<DisplayMode2> createImageCache() {
		return new ImageFileLoader(getContainer());
	}

	/** Whether the attribute's images carry an alpha channel: when it is not fully opaque. */
	public boolean usesAlpha() {
		return alpha < 255;
	}

	public Location2 getStage() {
		return stage;
	}

	public void setStage(Location2 stage) {
		this.stage = stage;
	}

	/** Whether the attribute's files are in the stage {@code state}. */
	public boolean isInState(Location2 state) {
		return stage == state;
	}

	/** Drops what was read of the attribute's images; true when its file or folder is still there. */
	public boolean refresh() {
		imageInfo = null;
		container = null;
		available = path == null || Files.exists(path);
		return available;
	}

	/** The output path of the attribute; {@code fallback} when it has none. */
	public Path getOutputPath(Path fallback) {
		return outputPath != null ? outputPath : fallback;
	}

	/** The value stored for {@code key} among the attribute's properties; null when there is none. */
	public Object read(PropertyKey3 key) {
		return key == null ? null : properties.getObject(key.name());
	}

	/**
	 * Stores {@code value} for {@code key} among the attribute's properties; a null value removes the
	 * key when {@code allowDelete} is set. False when nothing was stored.
	 */
	public boolean write(PropertyKey3 key, Object value, boolean allowDelete) {
		if (key == null || value == null && !allowDelete) {
			return false;
		}
		if (value == null) {
			properties.putKey(key.name());
		} else {
			properties.put(key.name(), value);
		}
		modified = true;
		return true;
	}

	/**
	 * Stores the heading angle of the attribute (the angle between two of its panorama markers) and marks it
	 * modified; unless {@code force} is set an unchanged angle is left alone. False when nothing was stored.
	 */
	public boolean write(double angle, boolean force) {
		if (!force && this.angle == angle) {
			return false;
		}
		this.angle = angle;
		modified = true;
		return true;
	}

	/** The secondary config of {@code config}: the config itself when {@code use} is set and it is an alternate; else null. */
	public static Attribute secondaryOf(Attribute config, boolean use) {
		return use && config != null && config.isAlternate() ? config : null;
	}

	/** The x of the attribute's position (the centre of its view). */
	public double getCenterX() {
		return position.x;
	}

	/** The y of the attribute's position (the centre of its view). */
	public double getCenterY() {
		return position.y;
	}

	/** Whether the attribute has the image {@code mode}. */
	public boolean supports(DisplayMode2 mode) {
		Container2 c = getContainer();
		return c != null && c.matches(mode);
	}

	/** Same as {@link #supports(DisplayMode2)}. */
	public boolean allows(DisplayMode2 mode) {
		return supports(mode);
	}

	/** Same as {@link #supports(DisplayMode2)}. */
	public boolean hasFlag(DisplayMode2 mode) {
		return supports(mode);
	}

	/** The size in bytes of the attribute's images of the given kinds that exist. */
	public long estimateSize(DisplayMode2[] modes) {
		Container2 c = getContainer();
		long size = 0L;
		if (c == null || modes == null) {
			return size;
		}
		for (DisplayMode2 mode : modes) {
			Path file = c.matches(mode) ? c.getImagePath(mode) : null;
			try {
				if (file != null && Files.isRegularFile(file)) {
					size += Files.size(file);
				}
			} catch (IOException e) {
				Log.LOG.error(Log.stackTrace(e));
			}
		}
		return size;
	}

	/** The size of one pixel of the attribute's image in the world. */
	public double getResolution() {
		return getImageInfo().pixelSize;
	}

	/**
	 * Reads the attribute's settings from {@code bag}, or from the attribute's file when it is null:
	 * they are added to its properties, and the rows of a pose matrix among them (keys ending in the
	 * row index 0 to 3) become its pose, given in the coordinates of {@code key} (world coordinates
	 * for null). A file that can't be read is reported to {@code log} (or the program's log).
	 *
	 * @return whether the settings were read
	 */
	public boolean load(PropertyBag2 bag, PathKey key, GroupedLog log) {
		if (bag == null) {
			if (path == null || !Files.isRegularFile(path)) {
				return false;
			}
			bag = new PropertyBag2();
			try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				bag.load(in);
			} catch (IOException e) {
				if (log != null) {
					log.addEntry(getName(), Log.stackTrace(e));
				} else {
					Log.LOG.error(Log.stackTrace(e));
				}
				return false;
			}
		}
		properties.putEntry(bag);
		Matrix4f pose = new Matrix4f();
		pose.setIdentity();
		Matrix4f read = new Matrix4f(pose);
		for (String name : bag.keys()) {
			TransformUtil.parseRow(new String[] { name, bag.get(name) }, read);
		}
		if (!read.equals(pose)) {
			Matrix4Double m = new Matrix4Double();
			m.set(read);
			if (key != null) {
				Matrix4Double world = key.getTransform(false);
				world.mul(m);
				m = world;
			}
			setTransform(m);
		}
		return true;
	}

	// ------------------------------------------------------------------ identity

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label != null ? label : name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getIdentifier() {
		return key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Document3 getDocument() {
		return document;
	}

	public void setDocument(Document3 document) {
		this.document = document;
	}

	public Document3 getDocumentRef() {
		return document;
	}

	/** The key of the attribute's place: its document. */
	public PathKey getPathKey() {
		return document;
	}

	/** The coordinates views give directions in for the attribute: those of its document. */
	public Document3 getVersionStamp() {
		return document;
	}

	/** The index of the attribute among those of its document: its key. */
	public int getIndex() {
		return key;
	}

	/** What the attribute was made from (a job, a scan ...); null when nothing. */
	public Object getContent() {
		return source;
	}

	/** The creator of the attribute's files; null when not known. */
	public TypedValue getCreator() {
		return creator;
	}

	public void setCreator(TypedValue creator) {
		this.creator = creator;
	}

	/** Whether the attribute stands for the same file or folder in the same document as {@code other}. */
	public boolean matches(Attribute other) {
		if (other == this) {
			return true;
		}
		return other != null && Objects.equals(path, other.path) && key == other.key
				&& document == other.document;
	}

	/** The attribute this one is an alternate of; itself when it is a primary one. */
	public Attribute getPrimary() {
		return primary != null ? primary : this;
	}

	public void setPrimary(Attribute primary) {
		this.primary = primary;
		this.alternate = primary != null && primary != this;
	}

	public boolean isAlternate() {
		return alternate;
	}

	/** The attribute at the top of this one's chain; itself at the top. */
	public Attribute getTopLevel() {
		return topLevel != null ? topLevel : this;
	}

	public void setTopLevel(Attribute topLevel) {
		this.topLevel = topLevel;
	}

	public boolean isTopLevel() {
		return topLevel == null || topLevel == this;
	}

	public NodeWrapper getNode() {
		return node;
	}

	public void setNode(NodeWrapper node) {
		this.node = node;
	}

	public PropertyBag getProperties() {
		return properties;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	// ------------------------------------------------------------------ pose

	public MutablePoint3d getPosition() {
		return position;
	}

	/** Same as {@link #getPosition()}. */
	public MutablePoint3d getLocation() {
		return position;
	}

	/** Same as {@link #getPosition()}. */
	public MutablePoint3d getPoint() {
		return position;
	}

	public void setPosition(double x, double y, double z) {
		position.set(x, y, z);
	}

	public MutablePoint3d getOrigin() {
		return origin;
	}

	/** The point the attribute is anchored at: its position. */
	public MutablePoint3d getAnchor() {
		return position;
	}

	public MutablePoint3d getInitialOrigin() {
		return initialOrigin;
	}

	/** The vector from the document's origin to the attribute's origin. */
	public Vector3Double getOriginVector() {
		return new Vector3Double(origin.x, origin.y, origin.z);
	}

	/** The point the attribute looks at: the one set, else one unit along its direction. */
	public MutablePoint3d getTarget() {
		if (target != null) {
			return target;
		}
		return new MutablePoint3d(position.x + direction.x, position.y + direction.y, position.z + direction.z);
	}

	public void setTarget(MutablePoint3d target) {
		this.target = target;
	}

	public Vector3Double getDirection() {
		return direction;
	}

	public Vector3Double getUpVector() {
		return up;
	}

	public Vector3Double getRightVector() {
		return right;
	}

	/** Same as {@link #getRightVector()}. */
	public Vector3Double getAxisX() {
		return right;
	}

	/** Same as {@link #getUpVector()}. */
	public Vector3Double getAxisY() {
		return up;
	}

	/** The axis behind the attribute: against its looking direction. */
	public Vector3Double getAxisZ() {
		return new Vector3Double(-direction.x, -direction.y, -direction.z);
	}

	/** Sets the looking direction and the up vector; the right vector follows. */
	public void setOrientation(Vector3Double lookDirection, Vector3Double upVector) {
		direction.set(lookDirection);
		direction.normalize();
		right.cross(direction, upVector);
		right.normalize();
		up.cross(right, direction);
		up.normalize();
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	/** The pose as a matrix: the axes in the columns and the position in the last one. */
	public Matrix4Double getTransform() {
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		Vector3Double z = getAxisZ();
		m.m00 = right.x;
		m.m10 = right.y;
		m.m20 = right.z;
		m.m01 = up.x;
		m.m11 = up.y;
		m.m21 = up.z;
		m.m02 = z.x;
		m.m12 = z.y;
		m.m22 = z.z;
		m.m03 = position.x;
		m.m13 = position.y;
		m.m23 = position.z;
		return m;
	}

	/** Takes the pose from {@code m} (axes in the columns, position in the last one). */
	public void setTransform(Matrix4Double m) {
		right.set(m.m00, m.m10, m.m20);
		up.set(m.m01, m.m11, m.m21);
		direction.set(-m.m02, -m.m12, -m.m22);
		position.set(m.m03, m.m13, m.m23);
		modified = true;
	}

	/**
	 * The image point of {@code direction} (a direction from the attribute) seen through a lens with
	 * the field of view {@code fov} (radians); null for a direction behind the attribute.
	 */
	public MutablePoint2d project(Vector3Double dir, double fov) {
		double depth = dir.dot(direction);
		if (depth <= 0.0) {
			return null;
		}
		double f = 1.0 / Math.tan(0.5 * fov);
		return new MutablePoint2d(f * dir.dot(right) / depth, f * dir.dot(up) / depth);
	}

	/** The point of the image plane (one unit ahead) at the pixel ({@code x}, {@code y}) scaled by the zoom. */
	public MutablePoint2d pointAt(double x, double y) {
		return new MutablePoint2d(x / zoom, y / zoom);
	}

	/** The point where the ray along {@code dir} from the attribute meets its image plane; null when it never does. */
	public MutablePoint3d intersect(Object filter, Vector3Double dir, boolean both) {
		double denominator = dir.dot(direction);
		if (Math.abs(denominator) < 1e-12 || (!both && denominator < 0.0)) {
			return null;
		}
		double t = focal / denominator;
		return new MutablePoint3d(position.x + t * dir.x, position.y + t * dir.y, position.z + t * dir.z);
	}

	/** {@code p} moved into the attribute's frame when {@code inverse} is off, out of it otherwise. */
	public MutablePoint3d applyTo(MutablePoint3d p, boolean inverse) {
		MutablePoint3d result = new MutablePoint3d(p);
		Matrix4Double m = getTransform();
		if (!inverse) {
			m.invert();
		}
		m.transform(result);
		return result;
	}

	// ------------------------------------------------------------------ state

	/** Whether {@code object} belongs to this attribute's kind: an item drawn with it, or itself. */
	public boolean accept(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof Document2 element) {
			return element.isVisible() && (document == null || element.getDocument() == document);
		}
		return false;
	}

	public boolean isActive() {
		return active;
	}

	/** Whether the attribute's images are locked (being rewritten): only their smallest copy is shown. */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAvailable() {
		return available && (path == null || Files.exists(path));
	}

	public boolean isBounded() {
		return bounded;
	}

	public void setBounded(boolean bounded) {
		this.bounded = bounded;
	}

	public boolean isUsable() {
		return usable && errors.isEmpty();
	}

	public boolean isUhd() {
		return uhd;
	}

	public void setUhd(boolean uhd) {
		this.uhd = uhd;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public void addError(String error) {
		errors.add(error);
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	public boolean isTiled() {
		return tiled;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getCreated() {
		return created;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Keeps {@code holder} (a user of the attribute's image) until it is released. */
	public void retain(Object holder) {
		if (holder != null && !retained.contains(holder)) {
			retained.add(holder);
		}
	}

	/** Releases a holder kept by {@link #retain}; true when no holder is left. */
	public boolean release(Object holder) {
		retained.remove(holder);
		return retained.isEmpty();
	}

	/** Whether picks on the attribute use a narrow angle: the attributes that are zoomed in. */
	public boolean usesNarrowPickAngle() {
		return zoom > 1.0;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
