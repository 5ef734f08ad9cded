package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import app.keys.KeyBinding;
import filter.BrushStyle;
import filter.DemoFeature;

/**
 * The configuration of the program: its folders (all below a root folder unless set otherwise),
 * the style of its components, the product information and the user's language and theme.
 * <p>
 * The configuration made last is the current one ({@link #getInstance()}); the path resolver of a
 * session is one.
 */
public class AppConfig {

	/** The folders the configuration knows. */
	public enum Folder {
		DATA, INCOMING, CONFIG, SETTINGS, STORAGE, TEMPLATES, SUBSCRIPTIONS, EXPORT, TOOLS
	}

	/** The kind of the files of subscriptions. */
	public static final Change SUBSCRIPTION_CHANGE = Change.DEFAULT;

	/** The text put in front of each line of wrapped texts. */
	public static String linePrefix = "";

	private static final String LANGUAGE_KEY = "language";
	private static final String THEME_KEY = "theme";

	private static volatile AppConfig instance;
	private static String mode;
	private static int iconSize;

	private Path root;
	private final Map<Folder, Path> folders = new EnumMap<>(Folder.class);
	private final Map<Object, Path> keyed = new HashMap<>();
	private final ComponentStyle style = new ComponentStyle();
	private final Map<DemoFeature, BrushStyle> brushStyles = new HashMap<>();
	private String exportKey = "";
	private String savedMode = "";
	private String settingsId = "";

	public AppConfig() {
		this(Paths.get(System.getProperty("user.home")));
	}

	public AppConfig(Path root) {
		this.root = root;
		instance = this;
	}

	/** The current configuration (null before one was made). */
	public static AppConfig getInstance() {
		return instance;
	}

	public static AppConfig current() {
		return instance;
	}

	// ---------------------------------------------------------------- user settings

	private static Preferences preferences() {
		return Preferences.userNodeForPackage(AppConfig.class);
	}

	/** The language the user chose (a language code), or "" before a choice. */
	public static String getLanguageSetting() {
		return preferences().get(LANGUAGE_KEY, "");
	}

	public static void setLanguage(String language) {
		preferences().put(LANGUAGE_KEY, language == null ? "" : language);
	}

	/** The theme the user chose, or "". */
	public static String getTheme() {
		return preferences().get(THEME_KEY, "");
	}

	public static void setTheme(String theme) {
		preferences().put(THEME_KEY, theme == null ? "" : theme);
	}

	/**
	 * The entries of a list setting of the user (kept as one text, the entries separated by the
	 * platform's path separator); empty when the setting was never made.
	 */
	public List<String> getEntries(String key) {
		List<String> entries = new ArrayList<>();
		String text = key == null ? "" : preferences().get(key, "");
		for (String entry : text.split(java.util.regex.Pattern.quote(java.io.File.pathSeparator))) {
			if (!entry.trim().isEmpty()) {
				entries.add(entry.trim());
			}
		}
		return entries;
	}

	/** The display mode of icons, or null for the default one. */
	public static String getMode() {
		return mode;
	}

	public static void setMode(String value) {
		mode = value;
	}

	/** The size of toolbar icons, or 0 for the default size. */
	public static int getIconSize() {
		return iconSize;
	}

	public static void setIconSize(int size) {
		iconSize = size;
	}

	/** The key bindings of the navigation and camera tools. */
	public static List<KeyBinding> getKeyBindings() {
		List<KeyBinding> bindings = new ArrayList<>(NavigationKeyHandler.getBindings());
		bindings.addAll(CameraTools.bindingList());
		bindings.addAll(AbstractCameraMouseTool.getBindings());
		return bindings;
	}

	/** The product name and version, as shown when no configuration is known. */
	public static String defaultProductInfo() {
		return Messages.appName + " " + BuildInfo.getDescription();
	}

	// ---------------------------------------------------------------- names and paths

	/** An absolute, normalised path; null for null. */
	public static Path normalize(Path path) {
		return path == null ? null : path.toAbsolutePath().normalize();
	}

	/** A name as a composed (NFC) text without characters a file name can't hold. */
	public static String normalizePath(String name) {
		return name == null ? "" : FileUtil.sanitize(Normalizer.normalize(name.trim(), Normalizer.Form.NFC));
	}

	public Path getRoot() {
		return root;
	}

	public void setRoot(Path root) {
		this.root = root;
	}

	/** A folder of the configuration: the one set for it, else the folder of its kind below the root folder. */
	public Path getFolder(Folder folder) {
		Path path = folders.get(folder);
		return path != null ? path : root.resolve(folder.name().toLowerCase(java.util.Locale.ROOT));
	}

	public void setFolder(Folder folder, Path path) {
		if (path == null) {
			folders.remove(folder);
		} else {
			folders.put(folder, path);
		}
	}

	/** The data folder; made when missing, so that it exists before it is written into. */
	public Path getDataDirectory() {
		Path path = getFolder(Folder.DATA);
		FileUtil.ensureDirectory(path);
		return path;
	}

	public Path getDataPath() {
		return getDataDirectory();
	}

	public Path getIncomingPath() {
		return getFolder(Folder.INCOMING);
	}

	public Path getConfigDirectory() {
		return getFolder(Folder.CONFIG);
	}

	public Path getSettingsPath() {
		return getFolder(Folder.SETTINGS);
	}

	public String getStoragePath() {
		return getFolder(Folder.STORAGE).toString();
	}

	public Path getTemplateDirectory() {
		return getFolder(Folder.TEMPLATES);
	}

	public Path getSubscriptionDir() {
		return getFolder(Folder.SUBSCRIPTIONS);
	}

	public Path getExportPath() {
		return getFolder(Folder.EXPORT);
	}

	public String getToolPath() {
		return getFolder(Folder.TOOLS).toString();
	}

	/** The folder kept for a key (a project or document), else the root folder. */
	public Path getPath(Object key) {
		Path path = keyed.get(key);
		return path != null ? path : root;
	}

	public void setPath(Object key, Path path) {
		if (path == null) {
			keyed.remove(key);
		} else {
			keyed.put(key, path);
		}
	}

	/** The folder kept for a key; with {@code create}, it is made when missing. */
	public Path getPath(Object key, boolean create) {
		Path path = getPath(key);
		if (create) {
			FileUtil.ensureDirectory(path);
		}
		return path;
	}

	/** The folder choosers start in for a key. */
	public Path getDefaultDirectory(Object key, boolean create) {
		return getPath(key, create);
	}

	public Path resolvePath(Object key) {
		return getPath(key);
	}

	/** The export folder of a key: below the export folder, named after the key. */
	public Path getExportDirectory(Object key) {
		Path path = keyed.get(key);
		return path != null ? path : getExportPath().resolve(FileUtil.sanitize(String.valueOf(key)));
	}

	/** A path (relative ones against the root folder); with {@code asFolder}, its folder. */
	public String resolvePath(String path, boolean asFolder) {
		Path p = root.resolve(path).normalize();
		if (asFolder && !p.toFile().isDirectory() && p.getParent() != null) {
			p = p.getParent();
		}
		return p.toString();
	}

	public String getExportKey() {
		return exportKey;
	}

	public void setExportKey(String key) {
		exportKey = key == null ? "" : key;
	}

	/** The sharing mode the user saved, or "". */
	public String getSavedMode() {
		return savedMode;
	}

	public void setSavedMode(String value) {
		savedMode = value == null ? "" : value;
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public String getProductName() {
		return Messages.appName;
	}

	public String getProductVersion() {
		return BuildInfo.getDescription();
	}

	/** The identifier of the settings of this installation. */
	public String getSettingsId() {
		return settingsId;
	}

	public void setSettingsId(String id) {
		settingsId = id == null ? "" : id;
	}

	/** The identifier of settings kept apart from the installation's (a developer run). */
	public String getIsolatedId() {
		return settingsId + "@" + root;
	}

	// ---------------------------------------------------------------- style

	public ComponentStyle getStyle() {
		return style;
	}

	/** The brush style kept for a mode of the patch tools; the mode's default style until one is set. */
	public synchronized BrushStyle getStyle(DemoFeature mode) {
		return brushStyles.computeIfAbsent(mode, BrushStyle::new);
	}

	public synchronized void setStyle(DemoFeature mode, BrushStyle brushStyle) {
		brushStyles.put(mode, brushStyle);
	}

	public ComponentStyle getComponentStyle() {
		return style;
	}

	/** Tells the style's listeners about the style again (after the views changed). */
	public void refresh() {
		style.setColors(style.getForeground(), style.getBackground());
	}
}
