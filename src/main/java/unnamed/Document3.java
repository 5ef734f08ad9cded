package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.jogamp.vecmath.Point3d;

import app.image.Factory;
import app.image.ImageHandle;
import app.image.LocationType;
import app.image.Resource;
import app.image.ResourceCache;
import filter.Project;
import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Point3;

/**
 * A document of the application: something read from a file or folder (a project, a scene, an
 * installation package ...) that owns an item model.
 * <p>
 * It has a title and a source path, the text it was read from, an identity (kind, identity,
 * revision, code, trailer) read from that text, a table of named properties whose values may use
 * {@code ${name}} variables, its dates and status text, and the model: the {@link DataSet} of its
 * groups and items and the {@link ChangeSupport} that tells the listeners about their changes.
 * Loading runs {@link #load(boolean, boolean, boolean, ProgressTask, int)}, which reads the source
 * and calls the hooks {@link #processPending()} and {@link #afterLoad()}.
 */
public class Document3 implements AxisSpec, PathKey, Factory<Path> {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final Map<Path, Path> documentPaths = new HashMap<>();

	/** The folder the document's relative paths start from. */
	protected Path basePath;
	/** The folder the document is written to. */
	protected Path targetPath;
	/** The text the document was read from. */
	protected String sourceText;
	/** Whether the document is the preferred one of its kind. */
	protected boolean preferred;

	private final String title;
	private final Path sourcePath;
	private final boolean skipValidation;
	private final Map<String, String> properties = new HashMap<>();
	private final ChangeSupport changeSupport = new ChangeSupport();
	private final DataSet dataSet;
	private final InfoList<?, ?> infoList;
	private SceneDocument scene;

	private String name;
	private String kind = "";
	private String identity = "";
	private String revision = "";
	private String code = "";
	private String trailer = "";
	private String labelText;
	private String statusText;
	private String value;
	private Date createdAt = new Date();
	private Date updatedAt;
	private AccessMode accessMode = AccessMode.ENABLED;
	private Matrix4Double transform;
	private Double observerHeight;
	private MapScale mapScale;
	private Bounds2 bounds;
	private DelegatingEntry query;
	private Item rootItem;
	private Item selectedItem;
	private Project project;
	/** The image sources of the document's attributes, made on first use. */
	private final Map<Attribute, CacheSource<DisplayMode2>> imageCaches = new HashMap<>();
	/** The items the user defined in the document (user coordinate systems ...), in the order added. */
	private final java.util.List<Item2> userItems = new java.util.ArrayList<>();
	private Color color;
	private ProjectNodeTree canvas;
	private Object importer;
	private final ItemRegistry registry = new ItemRegistry();
	private boolean loaded;
	private boolean attached;
	private boolean open;
	private boolean streaming;
	private boolean incomplete;
	private boolean changed;
	private boolean stopRequested;
	private int progress;

	public Document3() {
		this("", null, false);
	}

	public Document3(String title, Path sourcePath, boolean skipValidation) {
		this.title = title == null ? "" : title;
		this.sourcePath = sourcePath;
		this.skipValidation = skipValidation;
		this.basePath = sourcePath == null ? null
				: Files.isDirectory(sourcePath) ? sourcePath.toAbsolutePath() : sourcePath.toAbsolutePath().getParent();
		this.targetPath = basePath;
		this.name = this.title;
		this.dataSet = new DataSet(this);
		this.infoList = new InfoList<>(this);
	}

	// ------------------------------------------------------------------ documents by path

	/** A document read from {@code path}. */
	public static Installation fromPath(Path path, boolean skipValidation) {
		if (path == null) {
			return null;
		}
		Path fileName = path.getFileName();
		return new Installation(fileName == null ? "" : fileName.toString(), path, skipValidation);
	}

	/** Notes {@code path} as the document of type {@code type} found in {@code folder}. */
	public static void putValue(Path folder, Class<? extends Document3> type, Path path) {
		if (folder == null) {
			return;
		}
		synchronized (documentPaths) {
			documentPaths.put(folder.toAbsolutePath().normalize().resolve(type == null ? "" : type.getName()), path);
		}
	}

	/**
	 * The file of the document of type {@code type} in {@code folder}: the one noted by
	 * {@link #putValue}, else {@code defaultPath} resolved against the folder.
	 */
	public static Path resolveDocument(Path folder, Class<? extends Document3> type, Path defaultPath) {
		if (folder == null) {
			return defaultPath;
		}
		Path noted;
		synchronized (documentPaths) {
			noted = documentPaths.get(folder.toAbsolutePath().normalize().resolve(type == null ? "" : type.getName()));
		}
		if (noted != null) {
			return noted;
		}
		return defaultPath == null ? null : folder.resolve(defaultPath);
	}

	/** The map scale of {@code document}'s coordinates; the plain (identity) one when none was set. */
	public static MapScale toMapScale(Document3 document, boolean own) {
		if (document == null) {
			return null;
		}
		if (document.mapScale == null) {
			MapScale identity = new MapScale();
			identity.setIdentity();
			return identity;
		}
		return document.mapScale;
	}

	// ------------------------------------------------------------------ identity

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name shown for the document: its label text, else its name, else its title. */
	public String getEffectiveName() {
		if (labelText != null && !labelText.isEmpty()) {
			return labelText;
		}
		return name != null && !name.isEmpty() ? name : title;
	}

	public String getKindName() {
		return getClass().getSimpleName();
	}

	public String getKey() {
		return sourcePath != null ? sourcePath.toString() : getEffectiveName();
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind == null ? "" : kind;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
		markChanged(true);
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** The identity of the document as text: its kind, identity and revision, or its title when it has none. */
	public String describe(boolean withPath) {
		StringBuilder text = new StringBuilder();
		if (kind != null && !kind.isEmpty()) {
			text.append(kind).append(' ');
		}
		text.append(identity == null || identity.isEmpty() ? getEffectiveName() : identity);
		if (revision != null && !revision.isEmpty()) {
			text.append(' ').append(revision);
		}
		if (withPath && sourcePath != null) {
			text.append(' ').append(sourcePath);
		}
		return text.toString();
	}

	// ------------------------------------------------------------------ paths

	public Path getFilePath() {
		return sourcePath;
	}

	/** The path the document is read from now. */
	public Path getCurrentPath() {
		return sourcePath;
	}

	public String getPathString() {
		return sourcePath == null ? "" : sourcePath.toString();
	}

	/** The folder of the document. */
	public Path getRootDir() {
		return basePath != null ? basePath : Paths.get("").toAbsolutePath();
	}

	/** The folder of the document as text. */
	public String getRoot() {
		return getRootDir().toString();
	}

	public String getDirectory() {
		return getRoot();
	}

	/** The folder of the document, or the folder it is written to. */
	public Path getFolder(boolean target) {
		return target && targetPath != null ? targetPath : getRootDir();
	}

	public Path getTargetPath() {
		return targetPath;
	}

	/** The folder where the document keeps its caches. */
	public Path getCacheRoot() {
		return getFolder(true);
	}

	/** The name of the file the document is saved to by default: its title. */
	public String getDefaultFileName() {
		return getEffectiveName();
	}

	/** Whether the document lies in the installation's shared folder (not in the user's). */
	public boolean isSiteInstall() {
		Path root = getRootDir();
		Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		return !root.toAbsolutePath().startsWith(home);
	}

	// ------------------------------------------------------------------ content

	/** The text the document is read from: its source file, or the text given. */
	public String readContent() {
		if (sourceText != null) {
			return sourceText;
		}
		if (sourcePath == null || !Files.isRegularFile(sourcePath)) {
			return "";
		}
		try {
			sourceText = new String(Files.readAllBytes(sourcePath), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return "";
		}
		return sourceText;
	}

	public String getContent() {
		return sourceText;
	}

	/** The stream of the document's content as it is stored; the plain document stores it as it is. */
	public InputStream wrapStream(InputStream input) throws Exception {
		return input;
	}

	/** The size of the image in {@code path}, read from its header; null when it can't be read. */
	public Dimension loadSize(Path path) {
		if (path == null) {
			return null;
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(path.toFile())) {
			if (in == null) {
				return null;
			}
			java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
	}

	// ------------------------------------------------------------------ properties

	public String getProperty(String key) {
		String v = properties.get(key);
		return v == null ? null : replaceVariables(v);
	}

	public void setProperty(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		markChanged(true);
	}

	/**
	 * The value of {@code key} for the document: whether it is loaded or active, its colour and its
	 * name for the columns of the campaign table, else the property of the key's name.
	 */
	public Object getValue(PropertyKey3 key) {
		if (key == PropertyName.IS_LOADED) {
			return loaded;
		}
		if (key == PropertyName.IS_ACTIVE) {
			return isActive();
		}
		if (key == PropertyName.COLOR) {
			return color;
		}
		if (key == PropertyName.DISPLAY_NAME) {
			return getEffectiveName();
		}
		return key == null ? null : getProperty(key.name());
	}

	/** Same as {@link #getValue(PropertyKey3)}. */
	public Object getProperty(PropertyKey3 key) {
		return getValue(key);
	}

	/** The value of {@code key} as text; null when the document has none. */
	public String getText(PropertyKey3 key) {
		Object v = getValue(key);
		return v == null ? null : v.toString();
	}

	/** The colour the document is shown with; null when none was set. */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** Replaces each {@code ${name}} in {@code content} by the property {@code name}; unknown names stay. */
	public String replaceVariables(String content) {
		if (content == null || content.indexOf("${") < 0) {
			return content;
		}
		Matcher m = VARIABLE.matcher(content);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String v = properties.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(v != null ? v : m.group(0)));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** Takes {@code value} as the current value of the document. */
	public void applyValue(String value) {
		this.value = value;
		markChanged(true);
	}

	public String getValue() {
		return value;
	}

	public AccessMode getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(AccessMode accessMode) {
		this.accessMode = accessMode;
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads the document: reads its source, then handles what is pending and calls
	 * {@link #afterLoad()}. The progress of {@code task} follows the steps.
	 */
	public void load(boolean flashNews, boolean ensureStatus, boolean forceMode, ProgressTask task, int serialMode) {
		if (loaded && !forceMode) {
			return;
		}
		stopRequested = false;
		progress = 0;
		readContent();
		progress = 50;
		processPending();
		loaded = true;
		open = true;
		incomplete = false;
		progress = 100;
		afterLoad();
	}

	/** Reads the document again from its source. */
	public void reload() {
		sourceText = null;
		loaded = false;
		load(false, false, true, null, 0);
		changeSupport.fire(ChangeType.STRUCTURE_RESET, this, false, null);
	}

	/** Handles what was queued while the document was loaded; the plain document queues nothing. */
	public void processPending() {
	}

	/** Called once the document is loaded. */
	public void afterLoad() {
		changeSupport.fire(ChangeType.STRUCTURE_MODIFIED, this, false, null);
	}

	/** Runs {@code task} on the document; false when it was stopped. */
	public boolean handle(ProgressTask task) {
		if (!loaded) {
			load(false, false, false, task, 0);
		}
		return !stopRequested;
	}

	/** Prepares the installation of the document into {@code rootPath}: makes the folder. */
	public boolean prepareInstall(ProgressTask task, Path rootPath) {
		if (rootPath == null) {
			return false;
		}
		try {
			Files.createDirectories(rootPath);
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
		targetPath = rootPath;
		return true;
	}

	/** Whether the document was installed into its target folder. */
	public boolean isInstalled() {
		return targetPath != null && Files.isDirectory(targetPath);
	}

	/** Starts the document's program; the plain document has none to start. */
	public boolean launchMyp() {
		return false;
	}

	/** Starts the document's program in its secured mode; the plain document has none to start. */
	public boolean launchSecured() {
		return false;
	}

	/** Handles a request of the application; the plain document handles none. */
	public boolean handleRequest(AppConfig config) throws Exception {
		return false;
	}

	/** Takes the result of a build into the group {@code owner}. */
	protected void applyResult(BuildResult result, Item3 owner) {
		if (owner != null) {
			owner.setBuildResult(result);
		}
	}

	/** Runs the extra action of the export bar: starts the document's program in its secured mode. */
	public void runExtraAction() {
		launchSecured();
	}

	public void markChanged(boolean changed) {
		this.changed = changed;
		if (changed) {
			updatedAt = new Date();
		}
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public boolean isStreaming() {
		return streaming;
	}

	public void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	public boolean isIncomplete() {
		return incomplete;
	}

	public void setIncomplete(boolean incomplete) {
		this.incomplete = incomplete;
	}

	public int getProgress() {
		return progress;
	}

	/** Whether a stop of the running load was asked for. */
	public boolean getStopFlag() {
		return stopRequested;
	}

	public void requestStop() {
		stopRequested = true;
	}

	public boolean isSkipValidation() {
		return skipValidation;
	}

	// ------------------------------------------------------------------ model

	public DataSet getDataSet() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getData() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getTree() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getModel() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getView() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getWorkspace() {
		return dataSet;
	}

	/** Same as {@link #getDataSet()}. */
	public DataSet getItemStore() {
		return dataSet;
	}

	public ChangeSupport getChangeSupport() {
		return changeSupport;
	}

	/** Same as {@link #getChangeSupport()}. */
	public ChangeSupport getEvents() {
		return changeSupport;
	}

	/** Same as {@link #getChangeSupport()}. */
	public ChangeSupport getListeners() {
		return changeSupport;
	}

	public InfoList<?, ?> getInfoList() {
		return infoList;
	}

	/** Same as {@link #getInfoList()}. */
	public InfoList<?, ?> getInfos() {
		return infoList;
	}

	/** The settings of the document's site structure. */
	public InfoList<?, ?> getSettings() {
		return infoList;
	}

	/** The scene of the document; null when it has none. */
	public SceneDocument getScene() {
		return scene;
	}

	public void setScene(SceneDocument scene) {
		this.scene = scene;
	}

	/** The finder of the document's files. */
	public Finder getFinder() {
		return infoList;
	}

	/** The entry that answers queries on the document's nodes (made on first use). */
	public DelegatingEntry getQuery() {
		if (query == null) {
			query = new DelegatingEntry(false, dataSet.getRoot());
		}
		return query;
	}

	/** Same as {@link #getQuery()}. */
	public DelegatingEntry getDelegatingEntry() {
		return getQuery();
	}

	/** Same as {@link #getQuery()}. */
	public DelegatingEntry getStore() {
		return getQuery();
	}

	/** The group the user works in; the default group is made when {@code create} is set and there is none. */
	public Item3 getActiveLayer(boolean create) {
		return dataSet.getPrimary(create);
	}

	/** The group new items go to, made when needed. */
	public Item3 getDefaultLayer() {
		return dataSet.getDefaultEntry(true);
	}

	/** Adds {@code item} to the group the user works in and tells the listeners when {@code notify} is set. */
	public void add(Item2 item, boolean notify) {
		if (item == null) {
			return;
		}
		Item3 group = getActiveLayer(true);
		group.addItem(item);
		item.setDocument(this);
		if (notify) {
			changeSupport.fire(ChangeType.ITEM_ADDED, group, false, item);
		}
		if (item instanceof Item added) {
			registry.added(added);
		}
	}

	/** The callbacks told of each item (a box, a model) added to the document. */
	public ItemRegistry getRegistry() {
		return registry;
	}

	/** Binds a build result and the group it is about, before the group is rebuilt from it ({@link #build}). */
	public void prepare(BuildResult result, Item3 group) {
		if (result == null || group == null) {
			return;
		}
		if (result.getItem() != group) {
			result.setItem(group);
		}
		if (group.getDocument() == null) {
			group.setDocument(this);
		}
	}

	/**
	 * Rebuilds the group from the build result: the group takes the result and its items finish their build.
	 * False when the task was asked to stop, or, with {@code strict}, when the result failed or was aborted;
	 * the group is then left as it was. A plain rebuild moves no item, so {@code positionThreshold} is not read.
	 */
	public boolean build(BuildResult result, Item3 group, ProgressTask task, double positionThreshold,
			boolean strict) {
		if (result == null || group == null || (task != null && task.isStopRequested())) {
			return false;
		}
		if (strict && (result.failed || result.aborted)) {
			return false;
		}
		group.attachResult(result);
		group.finishBuild();
		return true;
	}

	/** Puts the rebuilt group in the document's model (under the root when it is in none) and marks the document changed. */
	public void attach(BuildResult result, Item3 group) {
		if (group == null) {
			return;
		}
		if (group.getParent() == null && dataSet != null && group != dataSet.getRoot()) {
			dataSet.add(group, true);
		}
		markChanged(true);
	}

	/** Clears the model of the document. */
	public void clear() {
		dataSet.clear();
		changeSupport.fire(ChangeType.STRUCTURE_RESET, this, false, null);
	}

	/** The transform from the document's coordinates to the world's (a copy); the identity when it has none. */
	@Override
	public MapScale getTransform(boolean inverse) {
		MapScale m = new MapScale();
		if (transform != null) {
			m.set(transform);
		} else {
			m.setIdentity();
		}
		if (inverse) {
			m.invert();
		}
		return m;
	}

	public void setTransform(Matrix4Double transform) {
		this.transform = transform == null ? null : new Matrix4Double(transform);
		changeSupport.fire(ChangeType.MATRIX_MODIFIED, this, false, null);
	}

	/** A point of the document at ({@code x}, {@code y}, {@code z}), given in world coordinates when {@code world} is set. */
	public MutablePoint3d newPoint(double x, double y, double z, boolean world) {
		MutablePoint3d p = new MutablePoint3d(x, y, z);
		if (world && transform != null) {
			getTransform(true).transform(p);
		}
		return p;
	}

	/** Moves {@code p} from the document's coordinates to the world's, or back when {@code inverse} is set. */
	public void toWorld(Point3d p, boolean inverse) {
		if (p != null && transform != null) {
			getTransform(inverse).transform(p);
		}
	}

	/** The point ({@code x}, {@code y}, {@code z}) of the document in world coordinates, or back when {@code inverse} is set. */
	public Point3 toWorld(double x, double y, double z, boolean inverse) {
		Point3 p = new Point3(x, y, z);
		toWorld(p, inverse);
		return p;
	}

	/** A copy of {@code p} moved from the document's coordinates to the world's, or back when {@code inverse} is set. */
	public Point3 transformPoint(Point3d p, boolean inverse) {
		Point3 q = new Point3(p);
		toWorld(q, inverse);
		return q;
	}

	/**
	 * The point ({@code x}, {@code y}, {@code z}) of the document as shown to the user: in world
	 * coordinates, then in those of {@code entity} (the reference the user works in) when one is given.
	 */
	public MutablePoint3d toDisplayPosition(double x, double y, double z, NamedEntity entity) {
		MutablePoint3d p = new MutablePoint3d(x, y, z);
		toWorld(p, false);
		Matrix4Double toEntity = entity != null ? entity.getInverseMatrix() : null;
		if (toEntity != null) {
			toEntity.transform(p);
		}
		return p;
	}

	/**
	 * The position of the item named {@code name}: the centre of its bounds, in world coordinates when
	 * {@code world} is set; the origin when the document has no such item.
	 */
	public Point3 getPositionOf(String name, boolean world) {
		for (Item2 item : dataSet.getRoot().getLeafItems()) {
			BoundingBox2 box = item.getBounds();
			if (name != null && name.equals(item.getName()) && BoundingBox2.isValid(box)) {
				Point3 center = new Point3(box.getCenter());
				if (world) {
					toWorld(center, false);
				}
				return center;
			}
		}
		return new Point3();
	}

	// ------------------------------------------------------------------ items the user defined

	/** Adds {@code item} to the items the user defined and to the model; {@code notify} tells the listeners. */
	public void addItem(Item2 item, boolean notify, boolean changed) {
		if (item == null) {
			return;
		}
		if (!userItems.contains(item)) {
			userItems.add(item);
		}
		if (item.getParent() == null) {
			add(item, notify);
		}
		if (changed) {
			markChanged(true);
		}
	}

	/** Takes {@code item} out of the items the user defined; {@code notify} tells the listeners. */
	public void removeItem(Item2 item, boolean notify, boolean changed) {
		if (item == null || !userItems.remove(item)) {
			return;
		}
		if (notify) {
			changeSupport.fire(ChangeType.ITEM_REMOVED, item.getParent(), false, item);
		}
		if (changed) {
			markChanged(true);
		}
	}

	/** Records that {@code item}, one the user defined, changed (renamed, moved) and must be written again. */
	public void recordRemoval(Item2 item, boolean notify, boolean changed) {
		if (item == null || !userItems.contains(item)) {
			return;
		}
		if (notify) {
			changeSupport.fire(ChangeType.ITEM_MODIFIED, item.getParent(), false, item);
		}
		if (changed) {
			markChanged(true);
		}
	}

	/** The items the user defined in the document. */
	public java.util.List<Item2> getUserItems() {
		return userItems;
	}

	/**
	 * {@code matrix} snapped for the items of the mode {@code code} ({@link Folder#getCode()}): for
	 * user-defined items its rotation is made orthonormal again; other matrices are taken as they are.
	 */
	public Matrix4Double snap(Matrix4Double matrix, int code) {
		Matrix4Double snapped = new Matrix4Double();
		snapped.set(matrix);
		if (code == Folder.USER_DEFINED.getCode()) {
			org.jogamp.vecmath.Matrix3d rotation = new org.jogamp.vecmath.Matrix3d();
			snapped.getRotationScale(rotation);
			rotation.normalize();
			snapped.setRotationScale(rotation);
		}
		return snapped;
	}

	// ------------------------------------------------------------------ as a key of the workspace

	/** The short text put in front of the labels of the document's items: its code. */
	@Override
	public String getPrefix() {
		return code;
	}

	/** The family of the document: its kind. */
	@Override
	public String getFamily() {
		return kind;
	}

	/** The variant of the document: its identity. */
	@Override
	public String getVariant() {
		return identity;
	}

	/** Whether the file the document is read from exists. */
	@Override
	public boolean isValid() {
		return sourcePath != null && Files.exists(sourcePath);
	}

	@Override
	public boolean isEnabled() {
		return accessMode == AccessMode.ENABLED;
	}

	/** Whether the document is the current one of the workspace. */
	@Override
	public boolean isActive() {
		return SelectionManager.getCurrentContext() == this;
	}

	/** Whether the document is loaded. */
	@Override
	public boolean isSet() {
		return loaded;
	}

	/**
	 * The point cloud of the document; while it has none, the bounds of its items (a cloud with no
	 * tiles); null when it has neither.
	 */
	@Override
	public Bounds2 getBounds() {
		if (bounds != null) {
			return bounds;
		}
		BoundingBox2 box = new BoundingBox2();
		for (Item2 item : dataSet.getRoot().getLeafItems()) {
			if (BoundingBox2.isValid(item.getBounds())) {
				box.combine(item.getBounds());
			}
		}
		if (!BoundingBox2.isValid(box)) {
			return null;
		}
		Bounds2 itemBounds = new Bounds2(tileBox -> null);
		try {
			itemBounds.setBounds(box);
		} catch (Exception e) {
			return null;
		}
		itemBounds.setContext(this);
		itemBounds.setState(new AppState(itemBounds, getName()));
		return itemBounds;
	}

	public void setBounds(Bounds2 bounds) {
		this.bounds = bounds;
		if (bounds != null) {
			bounds.setContext(this);
		}
	}

	/** A document is its own owner. */
	@Override
	public Document3 getOwner() {
		return this;
	}

	/** The root group of the document's model. */
	@Override
	public Item3 getEntry() {
		return dataSet.getRoot();
	}

	/** The source of the images of {@code config}, one of the document's attributes; made on first use and kept. */
	public synchronized CacheSource<DisplayMode2> loadImageCache(Attribute config) {
		return imageCaches.computeIfAbsent(config, Attribute::createImageCache);
	}

	/** The item the document works on: the selected one, else its root item. */
	public Item getDefaultItem() {
		return selectedItem != null ? selectedItem : rootItem;
	}

	/** The project the document belongs to; null when it belongs to none. */
	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/** The node of the root group of the document's model. */
	public ItemNode<Item3> getRootNode() {
		return dataSet.getRootNode();
	}

	/** The item shown when none is selected; null when none was set. */
	@Override
	public Item getRootItem() {
		return rootItem;
	}

	public void setRootItem(Item rootItem) {
		this.rootItem = rootItem;
	}

	/** The item chosen in the document; null when none is. */
	@Override
	public Item getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Item selectedItem) {
		this.selectedItem = selectedItem;
	}

	// ------------------------------------------------------------------ files as resources

	/** The resource of the file {@code path}; a relative path is taken from the document's folder. */
	@Override
	public Resource create(ResourceCache c, Path path, Object... args) {
		Path file = path == null || path.isAbsolute() ? path : getRootDir().resolve(path);
		return LocationType.GENERIC.create(c, file, args);
	}

	/** The handle of the image of {@code texture}: its thumbnail when {@code thumbnail} is set, else the image itself. */
	public ImageHandle createHandle(TextureImage texture, boolean thumbnail) {
		return ResourceCache.defaultManager.getImage(texture.resolveLocation(thumbnail));
	}

	/** The height of the observer above the ground, null when it is not set. */
	public Double getObserverHeight() {
		return observerHeight;
	}

	public void setObserverHeight(Double observerHeight) {
		this.observerHeight = observerHeight;
	}

	/** The tree of the document's elements, made on first use. */
	public ProjectNodeTree getCanvas() {
		if (canvas == null) {
			canvas = new ProjectNodeTree(AppContext.getInstance(), getDataSet());
		}
		return canvas;
	}

	public void setCanvas(ProjectNodeTree canvas) {
		this.canvas = canvas;
	}

	public void setMapScale(MapScale mapScale) {
		this.mapScale = mapScale;
	}

	/** The importer that reads the document's data; null when it is not imported. */
	public Object getImporter() {
		return importer;
	}

	public void setImporter(Object importer) {
		this.importer = importer;
	}

	/** The document shows no properties of its own in the forms. */
	@Override
	public java.util.stream.Stream<PropertyKey3> keys() {
		return java.util.stream.Stream.empty();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Document3 other = (Document3) obj;
		return Objects.equals(sourcePath, other.sourcePath) && Objects.equals(title, other.title);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourcePath, title);
	}

	@Override
	public String toString() {
		return getEffectiveName();
	}
}
