package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector3Base;
import geometry.Vector3Double;

/**
 * The projects of the session: the path keys (coordinate systems) of the open documents, which
 * document and key are current, the listeners of the project tree, and the conversions of points,
 * directions and transforms between documents and path keys (done by {@link PathKey}).
 * <p>
 * There is one project context; the session fills it as documents are opened. The project
 * subsystems (project tree, registry, session...) are plugged in with their setters.
 */
public final class AppContext3 {

	private static final AppContext3 instance = new AppContext3();

	/** Whether the projects are open read-only, and whether the extended tools are offered. */
	private static boolean readOnly;
	private static boolean extended;
	private static boolean debug;

	// ---------------------------------------------------------------- pluggable subsystems

	/** The profile (user folder) of the session. */
	public interface Profile {
		Path getDirectory();
	}

	/** The root of the project tree. */
	public interface Root {
		List<?> getItems(boolean all);

		void addListener(Object listener);

		/** The current project; with {@code create} set, one is made when there is none. */
		Item3 getCurrentProject(boolean create);

		/** The number of projects of the tree. */
		default int getProjectCount() {
			return getItems(true).size();
		}
	}

	/** Numbers the path keys of the session and finds its parts. */
	public interface Registry {
		int idOf(Object key);

		PathKey pathKeyAt(int index);

		<T> T find(Class<T> type);
	}

	/** Lets the user pick an item of the session. */
	public interface Session {
		Attribute chooseItem(boolean required);
	}

	/** The sources (documents) of the session. */
	public interface Sources {
		List<?> filter(boolean selectedOnly);
	}

	/** The project settings of the session. */
	public static final class Settings {
		private volatile boolean async;

		/** Whether the project tree is filled in the background (it then refreshes itself). */
		public boolean isAsync() {
			return async;
		}

		public void setAsync(boolean async) {
			this.async = async;
		}
	}

	/** The working data of an owner (an image or a texture). */
	public interface WorkContext {
		String getWorkDir();
	}

	private final Map<Object, PathKey> keys = Collections.synchronizedMap(new IdentityHashMap<>());
	private final List<PathKey> paths = new CopyOnWriteArrayList<>();
	private final List<Document3> documents = new CopyOnWriteArrayList<>();
	private final List<AppState> nodes = new CopyOnWriteArrayList<>();
	private final List<Observer2> treeListeners = new CopyOnWriteArrayList<>();
	private final List<Object> optionsListeners = new CopyOnWriteArrayList<>();
	private final List<PayloadListener> layerListeners = new CopyOnWriteArrayList<>();
	private final List<Object> components = new CopyOnWriteArrayList<>();
	private final List<Object> services = new CopyOnWriteArrayList<>();
	private final Map<Object, CampaignItem> campaignNodes = Collections.synchronizedMap(new IdentityHashMap<>());

	private PathKey pathKey;
	private PathKey defaultKey;
	private PathKey activeItem;
	private Document3 activeDocument;
	private Settings settings = new Settings();
	private Item baseModel;
	private final Map<StructureType, SceneNode> structures = Collections.synchronizedMap(new java.util.EnumMap<>(StructureType.class));
	private SettingsSnapshot snapshot;
	private Profile profile;
	/** The project tree: the tops of the session's documents, the active one as the current project. */
	private Root root = new Root() {
		private final List<Object> listeners = new CopyOnWriteArrayList<>();
		private Item3 created;

		@Override
		public List<?> getItems(boolean all) {
			List<Item3> items = new ArrayList<>();
			for (Document3 document : documents) {
				if ((all || document == activeDocument) && document.getDataSet() != null) {
					items.add(document.getDataSet().getRoot());
				}
			}
			if (created != null && (all || items.isEmpty())) {
				items.add(created);
			}
			return items;
		}

		@Override
		public void addListener(Object listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public Item3 getCurrentProject(boolean create) {
			if (activeDocument != null && activeDocument.getDataSet() != null) {
				return activeDocument.getDataSet().getRoot();
			}
			if (created == null && create) {
				created = new Item3(AppContext.getCurrent());
			}
			return created;
		}
	};
	/** Numbers the path keys of the session in the order they became known; finds its parts by type. */
	private Registry registry = new Registry() {
		@Override
		public int idOf(Object key) {
			PathKey pathKey = keyFor(key);
			if (pathKey == null) {
				return -1;
			}
			if (!paths.contains(pathKey)) {
				paths.add(pathKey);
			}
			return paths.indexOf(pathKey);
		}

		@Override
		public PathKey pathKeyAt(int index) {
			return index >= 0 && index < paths.size() ? paths.get(index) : null;
		}

		@Override
		public <T> T find(Class<T> type) {
			return getActive(type);
		}
	};
	private Session session;
	private Sources sources;
	private boolean featureOn = true;
	private boolean fourthModeShown;

	private AppContext3() {
	}

	/** The project context of the session. */
	public static AppContext3 getInstance() {
		return instance;
	}

	public static AppContext3 current() {
		return instance;
	}

	public static AppContext3 instance() {
		return instance;
	}

	public static AppContext3 get() {
		return instance;
	}

	public static AppContext3 getCurrent() {
		return instance;
	}

	// ---------------------------------------------------------------- flags

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static void setReadOnly(boolean value) {
		readOnly = value;
	}

	public static boolean isExtended() {
		return extended;
	}

	public static void setExtended(boolean value) {
		extended = value;
	}

	public static boolean isDebug() {
		return debug || DebugFlags.isDebug();
	}

	public static void setDebug(boolean value) {
		debug = value;
	}

	/** Whether the session has more than one path key. */
	public static boolean hasMultipleKeys() {
		return instance.paths.size() > 1;
	}

	public boolean isFeatureOn(boolean selectable) {
		return featureOn && (!selectable || !readOnly);
	}

	public void setFeatureOn(boolean on) {
		featureOn = on;
	}

	public boolean isFourthModeShown() {
		return fourthModeShown;
	}

	public void setFourthModeShown(boolean shown) {
		fourthModeShown = shown;
	}

	// ---------------------------------------------------------------- path keys of objects

	/** Records the path key of an object (a document, an element...). */
	public void bind(Object owner, PathKey key) {
		if (owner == null) {
			return;
		}
		if (key == null) {
			keys.remove(owner);
		} else {
			keys.put(owner, key);
			if (!paths.contains(key)) {
				paths.add(key);
			}
		}
	}

	/** The path key of an object: the object itself when it is one, else the key bound to it. */
	public static PathKey keyFor(Object owner) {
		if (owner instanceof PathKey key) {
			return key;
		}
		return owner == null ? null : instance.keys.get(owner);
	}

	public static PathKey contextOf(Object owner) {
		return keyFor(owner);
	}

	public static PathKey pathKeyOf(Object owner) {
		return keyFor(owner);
	}

	public static PathKey findPathKey(Object owner) {
		return keyFor(owner);
	}

	public static PathKey findKey(Object owner) {
		return keyFor(owner);
	}

	public static PathKey lookup(Object owner) {
		return keyFor(owner);
	}

	/** Whether the node belongs to the path key. */
	public static boolean isNodeOf(PathKey key, Object node) {
		PathKey nodeKey = keyFor(node);
		return nodeKey != null && nodeKey.equals(key);
	}

	/** Whether an object belongs to the document's path key. */
	public static boolean contains(Document3 document, Object element) {
		PathKey key = keyFor(document);
		return element != null && key != null && key.equals(keyFor(element));
	}

	/** The path key of new objects. */
	public static PathKey getDefaultKey() {
		return instance.defaultKey != null ? instance.defaultKey : instance.pathKey;
	}

	public void setDefaultKey(PathKey key) {
		this.defaultKey = key;
	}

	public PathKey getPathKey() {
		return pathKey;
	}

	public void setPathKey(PathKey key) {
		this.pathKey = key;
		if (key != null && !paths.contains(key)) {
			paths.add(key);
		}
	}

	public PathKey getKey() {
		return pathKey;
	}

	public PathKey getCurrentKey() {
		return pathKey;
	}

	public PathKey getContext() {
		return pathKey;
	}

	public PathKey getActiveItem() {
		return activeItem != null ? activeItem : pathKey;
	}

	public void setActiveItem(PathKey key) {
		this.activeItem = key;
	}

	public List<PathKey> getPaths() {
		return paths;
	}

	/** The path keys (all of them, or only those with an open document). */
	public List<PathKey> getPaths(boolean all) {
		return getEntries(!all);
	}

	public List<PathKey> pathKeys() {
		return paths;
	}

	public List<PathKey> getLayers() {
		return paths;
	}

	public List<PathKey> getItems() {
		return paths;
	}

	/** The path keys of the session (all of them, or only those with an open document). */
	public List<PathKey> getEntries(boolean openOnly) {
		if (!openOnly) {
			return new ArrayList<>(paths);
		}
		List<PathKey> open = new ArrayList<>();
		for (Document3 document : documents) {
			PathKey key = keyFor(document);
			if (key != null && !open.contains(key)) {
				open.add(key);
			}
		}
		return open;
	}

	/** The point-cloud maps of the session: those the sphere fit reads (see {@link #getPersistentMaps()}). */
	public static List<PersistentMap> allLayers() {
		return getPersistentMaps();
	}

	// ---------------------------------------------------------------- documents

	/** Adds a document to the session, with its path key. */
	public void addDocument(Document3 document, PathKey key) {
		if (!documents.contains(document)) {
			documents.add(document);
			showInViews(document);
		}
		bind(document, key);
		if (activeDocument == null) {
			activeDocument = document;
		}
	}

	public void removeDocument(Document3 document) {
		documents.remove(document);
		keys.remove(document);
		if (activeDocument == document) {
			activeDocument = documents.isEmpty() ? null : documents.get(0);
		}
	}

	/** Lets the 3D views of the session, made before the document was added, show it too. */
	private static void showInViews(Document3 document) {
		AppContext context = AppContext.getInstance();
		if (context != null) {
			context.forEachView(view -> {
				if (view instanceof Viewport2 viewport && viewport.getCanvas() != null && viewport.getCanvas().getViewManager() != null) {
					viewport.getCanvas().getViewManager().addLayer(document, false, false, null);
				}
			}, true);
		}
	}

	/** The documents of the session (all, or only the active one). */
	public List<Document3> getDocuments(boolean all) {
		if (all) {
			return new ArrayList<>(documents);
		}
		List<Document3> list = new ArrayList<>();
		if (activeDocument != null) {
			list.add(activeDocument);
		}
		return list;
	}

	public List<Document3> getOpenItems(boolean all) {
		return getDocuments(all);
	}

	public void setActive(Document3 document) {
		this.activeDocument = document;
	}

	/** The active document of the session, or null. */
	public Document3 getDocument() {
		return activeDocument;
	}

	/**
	 * Loads a document of the session (again when it is loaded already) with the progress of
	 * {@code task}; {@code activate} makes it the active document.
	 */
	public void load(Document3 document, ProgressTask task, int serialMode, boolean activate) {
		if (document == null) {
			return;
		}
		boolean added = !documents.contains(document);
		if (added) {
			documents.add(document);
		}
		document.load(false, true, true, task, serialMode);
		if (added) {
			showInViews(document);
		}
		if (activate || activeDocument == null) {
			activeDocument = document;
		}
	}

	/**
	 * Reads a loaded document of the session again from its source; {@code activate} makes it the
	 * active document. The document is read at once, so {@code task} only follows it.
	 */
	public void reload(Document3 document, boolean activate, ProgressTask task) {
		if (document == null) {
			return;
		}
		document.reload();
		if (activate) {
			activeDocument = document;
		}
	}

	/**
	 * The local project of a document opened by the launcher: the document itself when it is an
	 * installation, else the installation read from its file (null when it has none). The project
	 * found becomes the session's active document.
	 */
	public static Document3 resolveProject(Document3 document, PathResolver resolver, ProfileRegistry registry) {
		if (document == null) {
			return null;
		}
		Document3 project = document instanceof Installation ? document
				: Document3.fromPath(document.getFilePath(), document.isSkipValidation());
		if (project != null) {
			if (!instance.documents.contains(project)) {
				instance.documents.add(project);
			}
			instance.activeDocument = project;
		}
		return project;
	}

	/** The active part of the session of that type (the active document, when asked for one). */
	public <T> T getActive(Class<T> type) {
		if (type.isInstance(activeDocument)) {
			return type.cast(activeDocument);
		}
		return getService(type);
	}

	/** Every part of the session of that type. */
	public <T> List<T> getAll(Class<T> type) {
		List<T> all = new ArrayList<>();
		for (Document3 document : documents) {
			if (type.isInstance(document)) {
				all.add(type.cast(document));
			}
		}
		for (Object component : components) {
			if (type.isInstance(component) && !all.contains(component)) {
				all.add(type.cast(component));
			}
		}
		return all;
	}

	/** Registers a service of the session (a view, a tree...); a tree hears the changes of the project trees. */
	public void register(Object component) {
		if (component != null && !components.contains(component)) {
			components.add(component);
		}
		if (component instanceof Observer2 listener && !treeListeners.contains(listener)) {
			treeListeners.add(listener);
		}
	}

	public void addService(Object service) {
		services.add(service);
	}

	/** The service of that type, or null. */
	public <T> T getService(Class<T> type) {
		for (Object service : services) {
			if (type.isInstance(service)) {
				return type.cast(service);
			}
		}
		for (Object component : components) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
		}
		return null;
	}

	/**
	 * Opens a workspace in the session, with the message shown meanwhile: a document is loaded, made the
	 * active document and shown in the views of the session.
	 */
	public void open(Object workspace, Messages message) {
		Log.LOG.info(String.valueOf(message));
		register(workspace);
		if (workspace instanceof Document3 document) {
			load(document, ProgressTask.create(), 0, true);
			forEachViewManager(manager -> {
				Renderer renderer = manager.getRenderer(document);
				if (renderer != null) {
					renderer.setEnabled(true);
				}
				manager.addLayer(document, false, false, null);
			});
		}
	}

	/** Closes a workspace of the session: a document leaves the session and its views. */
	public void close(Object workspace) {
		components.remove(workspace);
		services.remove(workspace);
		if (workspace instanceof Document3 document) {
			removeDocument(document);
			forEachViewManager(manager -> {
				Renderer renderer = manager.getRenderer(document);
				if (renderer != null) {
					renderer.setEnabled(false);
				}
			});
		}
	}

	/** Runs {@code action} on the scene of each view of the session. */
	private static void forEachViewManager(java.util.function.Consumer<ModelViewManager> action) {
		AppContext session = AppContext.getInstance();
		if (session == null) {
			return;
		}
		session.forEachView(view -> {
			if (view instanceof Viewport2 viewport && viewport.getCanvas() != null
					&& viewport.getCanvas().getViewManager() != null) {
				action.accept(viewport.getCanvas().getViewManager());
			}
		}, true);
	}

	/** The point-cloud states of the session. */
	public List<AppState> getNodes() {
		return nodes;
	}

	public List<Observer2> getTreeListeners() {
		return treeListeners;
	}

	public void addOptionsListener(Object listener) {
		optionsListeners.add(listener);
	}

	/** Adds a listener of the changes of the layers of the session (a tab of the element tables). */
	public void addLayerListener(PayloadListener listener) {
		layerListeners.add(listener);
	}

	/** The campaign node kept for a parent, or null. */
	public CampaignItem readNode(Object parent) {
		return campaignNodes.get(parent);
	}

	public void writeNode(Object parent, CampaignItem node) {
		if (node == null) {
			campaignNodes.remove(parent);
		} else {
			campaignNodes.put(parent, node);
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Item getBaseModel() {
		return baseModel;
	}

	public void setBaseModel(Item model) {
		this.baseModel = model;
	}

	/**
	 * The models the session knows besides its base model: its registered components that are
	 * models; with {@code all}, its services that are models as well.
	 */
	public List<Item> getModels(boolean all) {
		List<Object> candidates = new ArrayList<>(components);
		if (all) {
			candidates.addAll(services);
		}
		return getModels(candidates);
	}

	/** The models of the items (the items that are models). */
	public List<Item> getModels(List<?> items) {
		List<Item> models = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof Item model) {
				models.add(model);
			}
		}
		return models;
	}

	/** The folder the choosers start in: the profile's folder, else the user's home folder. */
	public String getDefaultDirectory() {
		if (profile != null && profile.getDirectory() != null) {
			return profile.getDirectory().toString();
		}
		return Paths.get(System.getProperty("user.home")).toString();
	}

	// ---------------------------------------------------------------- subsystems

	/** The project the session works on: its active document. */
	public Document3 getCurrentProject() {
		return activeDocument;
	}

	/** The settings the session was started with (null before they are read). */
	public SettingsSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(SettingsSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * The structure of that type the session builds over its items (its root node); made empty on
	 * first use, then filled by whoever builds it.
	 */
	public SceneNode findStructure(StructureType type) {
		return structures.computeIfAbsent(type, t -> new SceneNode());
	}

	/** Replaces the structure of that type (a new root node built over the items). */
	public void setStructure(StructureType type, SceneNode root) {
		if (root == null) {
			structures.remove(type);
		} else {
			structures.put(type, root);
		}
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public static Root getRoot() {
		return instance.root;
	}

	/** The project tree of the session (its root). */
	public Root getProjectTree() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	public static Registry getRegistry() {
		return instance.registry;
	}

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	public static Session getSession() {
		return instance.session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public static Sources sources() {
		return instance.sources;
	}

	public void setSources(Sources sources) {
		this.sources = sources;
	}

	/**
	 * The attribute as the session keeps it: the attribute registered with the session for the
	 * same file, else the attribute itself.
	 */
	public static Attribute wrap(Attribute attribute) {
		if (attribute == null || instance == null) {
			return attribute;
		}
		for (Object component : instance.components) {
			if (component instanceof Attribute kept && kept != attribute && kept.getPath() != null
					&& kept.getPath().equals(attribute.getPath())) {
				return kept;
			}
		}
		return attribute;
	}

	/** The working data of an owner, when the owner has some. */
	public static WorkContext getContext(Object owner) {
		if (owner instanceof WorkContext context) {
			return context;
		}
		return instance.getService(WorkContext.class);
	}

	/** The point-cloud maps of the session's states. */
	public static List<PersistentMap> getPersistentMaps() {
		List<PersistentMap> maps = new ArrayList<>();
		for (Object component : instance.components) {
			if (component instanceof PersistentMap map) {
				maps.add(map);
			}
		}
		return maps;
	}

	public static List<PersistentMap> getSceneNodes() {
		return getPersistentMaps();
	}

	// ---------------------------------------------------------------- coordinates

	/** The transform from the coordinates of {@code from} to those of {@code to}. */
	public static Matrix4Double getTransform(Object from, Object to) {
		return PathKey.toMatrix(from, to, false);
	}

	public static Matrix4Double computeOffset(Object from, Object to) {
		return getTransform(from, to);
	}

	public static Matrix4Double lookupTransform(Object from, Object to) {
		return getTransform(from, to);
	}

	public static Matrix4Double computeTransform(Object from, Object to) {
		return getTransform(from, to);
	}

	public Matrix4Double findTransform(Object from, Object to) {
		return getTransform(from, to);
	}

	public Matrix4Double getDocumentToPathTransform(Object document, Object path) {
		return getTransform(document, path);
	}

	public Matrix4Double getPathToDocumentTransform(Object path, Object document) {
		return getTransform(path, document);
	}

	/** The scale (transform) from a store to a path key. */
	public static MapScale scaleFor(Object store, Object key) {
		return PathKey.toMatrix(store, key, false);
	}

	/** A point of {@code from} in the coordinates of {@code to}. */
	public static MutablePoint3d transformPoint(Tuple3Base point, Object from, Object to) {
		return PathKey.resolve(point, from, to);
	}

	public static MutablePoint3d resolvePoint(Tuple3Base point, Object from, Object to) {
		return transformPoint(point, from, to);
	}

	public static MutablePoint3d mapToPath(Tuple3Base point, Object document, Object path) {
		return transformPoint(point, document, path);
	}

	public static MutablePoint3d project(Tuple3Base point, Object from, Object to) {
		return transformPoint(point, from, to);
	}

	/** A direction of {@code from} in the coordinates of {@code to}. */
	public static Vector3Double transformVector(Vector3Base direction, Object from, Object to) {
		return PathKey.resolve(direction, from, to);
	}

	public static Vector3Double project(Vector3Base direction, Object from, Object to) {
		return transformVector(direction, from, to);
	}

	/** A point in the local coordinates of a transform (the inverse of the transform applied). */
	public static MutablePoint3d toLocal(Tuple3Base point, Object context, Matrix4Double transform) {
		MutablePoint3d p = new MutablePoint3d(point.getXDouble(), point.getYDouble(), point.getZDouble());
		if (transform != null) {
			Matrix4Double inverse = new Matrix4Double(transform);
			inverse.invert();
			inverse.transform(p);
		} else if (context != null) {
			return PathKey.toLocal(point, context);
		}
		return p;
	}

	/** A direction in the local coordinates of a transform. */
	public static Vector3Double toLocalDirection(Vector3Base direction, Object context, Matrix4Double transform) {
		Vector3Double v = new Vector3Double(direction.getXDouble(), direction.getYDouble(), direction.getZDouble());
		if (transform != null) {
			Matrix4Double inverse = new Matrix4Double(transform);
			inverse.invert();
			inverse.transform(v);
		} else if (context != null) {
			return PathKey.toLocal(direction, context);
		}
		return v;
	}

	/** The style and the selector of a feature, as path keys. */
	public static ResolvedContext1 resolve(Object style, PathKey selector) {
		return new ResolvedContext1(keyFor(style), selector);
	}
}
