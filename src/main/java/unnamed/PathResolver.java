package unnamed;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * The configuration of a session of the program ({@link AppConfig}) with what the start needs: the
 * program's own folders (home, cache, licence, installation), the information on this run (version,
 * session, platform), the project that is opened and its folders, the licence environment, the
 * registry of the project profiles, and the values the start records on the way.
 * <p>
 * Every folder lies below the root folder of the configuration unless it was set otherwise.
 */
public class PathResolver extends AppConfig {

	private static final String MODE_KEY = "mode";
	private static final String PATH_KEY_PREFIX = "path.";

	/** The projects that runs of this program opened. */
	private static final Set<Path> openProjects = Collections.synchronizedSet(new HashSet<>());
	/** The paths resolved for keys; forgotten by {@link #reset()}. */
	private static final Map<Object, Path> resolved = Collections.synchronizedMap(new HashMap<>());
	/** The settings that transform and toggle panels start from. */
	private static final Settings3 defaults = new Settings3();

	private final Map<String, Object> values = new HashMap<>();
	private final List<MenuItem2> menuItems = new ArrayList<>();
	private Environment environment;
	private ProfileRegistry registry;
	private Installation project;
	private Class<?> mainClass = PathResolver.class;
	private String projectName = "";
	private String customName;
	private Path projectPath;
	private String parentDir;
	private Path rootPath;
	private Path targetPath;
	private String mirrorPath = "";
	private String fileName = "";
	private String profileName = System.getProperty("user.name");
	private String profileGroup = "";
	private boolean required;
	private boolean offlineMode;
	private boolean folderHidden;
	private boolean nameLocked;
	private boolean overwrite;
	private boolean initialized;
	private boolean firstRun;

	public PathResolver() {
		super();
	}

	public PathResolver(Path root) {
		super(root);
	}

	/** The configuration of the session; made (rooted at the user's home folder) when there is none. */
	public static PathResolver getInstance() {
		AppConfig config = AppConfig.getInstance();
		if (config instanceof PathResolver resolver) {
			return resolver;
		}
		return new PathResolver();
	}

	// ---------------------------------------------------------------- static settings

	/** Saves the language the user chose. */
	public static void saveLanguage(String language) {
		setLanguage(language);
	}

	/** The name of the file a project folder is marked with. */
	public static String getDefaultName() {
		return Installation.DEFAULT_NAME;
	}

	/** The settings transform panels start from. */
	public static Settings3 getDefaultTarget() {
		return defaults;
	}

	/** The settings toggle panels start from. */
	public static Settings3 defaultSettings() {
		return defaults;
	}

	/**
	 * Whether the project folder is opened already by a run of this program; if not, it is noted as
	 * opened.
	 */
	public static boolean isDuplicate(Path projectFolder) {
		if (projectFolder == null) {
			return false;
		}
		return !openProjects.add(normalize(projectFolder));
	}

	/** Forgets the paths resolved for keys (after the installation changed). */
	public static void reset() {
		resolved.clear();
	}

	private static Preferences preferences() {
		return Preferences.userNodeForPackage(PathResolver.class);
	}

	// ---------------------------------------------------------------- the program's folders

	/** The folder the program keeps its data in. */
	public Path getHomePath() {
		return getRoot();
	}

	public Path getBasePath() {
		return getHomePath();
	}

	/** The folder of the lock files and caches of the program. */
	public Path getCacheDir() {
		return getFolder(Folder.STORAGE);
	}

	/** The folder of the licence files. */
	public Path getLicenseDirectory() {
		return getFolder(Folder.SETTINGS);
	}

	/** The folder of the licence files (for the licence environment). */
	public Path getDirectory() {
		return getLicenseDirectory();
	}

	/** The folder of the licence files, ending with a separator. */
	public String getBaseDirectory() {
		return getLicenseDirectory().toString() + File.separator;
	}

	/** The start of the names of the licence files: the product's name. */
	public String getLicensePrefix() {
		return getProductName();
	}

	public String getFileBase() {
		return getLicensePrefix();
	}

	/** The folder the program is installed in (the folder of its jar), ending with a separator. */
	public String getInstallDir() {
		try {
			Path location = Paths.get(mainClass.getProtectionDomain().getCodeSource().getLocation().toURI());
			Path folder = location.toFile().isDirectory() ? location : location.getParent();
			return folder.toString() + File.separator;
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
			return Paths.get("").toAbsolutePath().toString() + File.separator;
		}
	}

	/** Makes the program's folders that are missing; the run is a first run when its settings were missing. */
	public void ensureDirectories() {
		firstRun = !getSettingsPath().toFile().isDirectory();
		for (Path folder : new Path[] { getHomePath(), getCacheDir(), getLicenseDirectory(), getSettingsPath(),
				getConfigDirectory(), getDataPath() }) {
			FileUtil.ensureDirectory(folder);
		}
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	/** Records the class the program was started with (its jar is the installation). */
	public void setMainClass(Class<?> mainClass) {
		this.mainClass = mainClass;
	}

	// ---------------------------------------------------------------- this run

	public String getName() {
		return getProductName();
	}

	public String getVersion() {
		return getProductVersion();
	}

	public String getVersionInfo() {
		return BuildInfo.getDescription() + " " + BuildInfo.getTimestamp();
	}

	public String getArch() {
		return System.getProperty("os.arch");
	}

	public String getPlatform() {
		return System.getProperty("os.name");
	}

	public String getSystemDescription() {
		return getPlatform() + " " + System.getProperty("os.version") + " " + getArch();
	}

	/** The identifier of this run: the id of its process. */
	public String getSessionId() {
		return Long.toString(ProcessHandle.current().pid());
	}

	public String getInstallUser() {
		return getUserName();
	}

	/** The domain of this machine that licences may be tied to (empty when it has none). */
	public String getAccessKey() {
		String domain = System.getenv("USERDOMAIN");
		if (domain != null) {
			return domain;
		}
		try {
			String host = InetAddress.getLocalHost().getCanonicalHostName();
			int dot = host.indexOf('.');
			return dot < 0 ? "" : host.substring(dot + 1);
		} catch (UnknownHostException e) {
			return "";
		}
	}

	/** Whether the program's folder lies on this machine (not on a network share). */
	public boolean isLocal() {
		return !getHomePath().toString().startsWith("\\\\");
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	// ---------------------------------------------------------------- licence and profiles

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/** Makes the licence environment the one of the session. */
	public void register(Environment environment) {
		setEnvironment(environment);
	}

	public ProfileRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(ProfileRegistry registry) {
		this.registry = registry;
	}

	/** The key of the profile of this user in the profile registry. */
	public String getProfileKey() {
		return getProfileName();
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getProfileGroup() {
		return profileGroup;
	}

	public void setProfileGroup(String profileGroup) {
		this.profileGroup = profileGroup;
	}

	/** The presets of the mouse settings. */
	public List<MenuItem2> getMenuItems() {
		return menuItems;
	}

	// ---------------------------------------------------------------- the project

	public String getProjectName() {
		return customName != null ? customName : projectName;
	}

	public void setProject(String name) {
		this.projectName = name == null ? "" : name;
	}

	/** Names the project to make (the name the user typed). */
	public void setCustomName(String name) {
		this.customName = name;
	}

	public String getDefaultProjectName() {
		return Installation.DEFAULT_NAME;
	}

	/** The folder projects are made in. */
	public Path getDefaultFolder() {
		return parentDir != null ? Paths.get(parentDir) : getDataPath();
	}

	public void setParentDir(String parentDir) {
		this.parentDir = parentDir;
	}

	/** Whether the session was given a project (its folder, its installation or the folder it lies in). */
	public boolean isProjectGiven() {
		return projectPath != null || project != null || parentDir != null;
	}

	public void setProjectPath(String folder) {
		this.projectPath = folder == null || folder.isEmpty() ? null : Paths.get(folder);
	}

	/** The folder of the project; with {@code create}, made when missing. */
	public Path getProjectPath(boolean create) {
		Path path = projectPath;
		if (path == null && project != null) {
			path = project.getTargetPath();
		}
		if (path == null) {
			path = getDefaultFolder();
		}
		if (create) {
			FileUtil.ensureDirectory(path);
		}
		return path;
	}

	/** The folder of a project; with {@code create}, made when missing. */
	public Path getProjectPath(Installation installation, boolean create) {
		Path path = installation == null ? null : installation.getTargetPath();
		if (path == null) {
			return getProjectPath(create);
		}
		if (create) {
			FileUtil.ensureDirectory(path);
		}
		return path;
	}

	public Path resolvePath(Installation installation, boolean create) {
		return getProjectPath(installation, create);
	}

	/** A folder below the folder of a project. */
	public Path resolvePath(Installation installation, boolean create, String folder) {
		Path path = getProjectPath(installation, false).resolve(folder);
		if (create) {
			FileUtil.ensureDirectory(path);
		}
		return path;
	}

	/** The folder of a project's data. */
	public Path getDataFolder(Installation installation, boolean create) {
		return getProjectPath(installation, create);
	}

	/** The folder of the project currently opened. */
	public Path getCurrentPath() {
		return getProjectPath(false);
	}

	/** The project file: the folder of the current project. */
	public Path getFilePath() {
		return getCurrentPath();
	}

	public String resolveName(Installation installation) {
		return installation == null ? getProjectName() : installation.getName();
	}

	/** The label of the current project. */
	public String resolveLabel() {
		return getProjectName();
	}

	/** The folder exports of a project are written to. */
	public String getOutputDir(Installation installation) {
		return getExportDirectory(installation == null ? getProjectName() : installation.getKey()).toString();
	}

	/** Whether the project folder is given (the dialogs then hide the folder choice). */
	public boolean isFolderHidden() {
		return folderHidden;
	}

	public void setFolderHidden(boolean folderHidden) {
		this.folderHidden = folderHidden;
	}

	public boolean isNameLocked() {
		return nameLocked;
	}

	public void setNameLocked(boolean nameLocked) {
		this.nameLocked = nameLocked;
	}

	/** Whether a folder that is not empty may be used for a new project. */
	public boolean allowsOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** Whether the project lies in the project folder of the configuration. */
	public boolean usesProjectFolder(Installation installation) {
		Path path = installation == null ? null : installation.getTargetPath();
		return path != null && normalize(path).startsWith(normalize(getProjectPath(false)));
	}

	/** Whether the project may be opened: it is active. */
	public boolean isEnabledFor(Installation installation) {
		return installation != null && installation.isActive();
	}

	/** Makes the folder a new project is made in. */
	public void prepare() {
		FileUtil.ensureDirectory(getDefaultFolder());
	}

	/** A configuration with the same folders and settings, for a new profile. */
	public PathResolver copy() {
		PathResolver copy = new PathResolver(getRoot());
		for (Folder folder : Folder.values()) {
			copy.setFolder(folder, getFolder(folder));
		}
		copy.values.putAll(values);
		copy.environment = environment;
		copy.registry = registry;
		copy.project = project;
		copy.mainClass = mainClass;
		copy.projectName = projectName;
		copy.customName = customName;
		copy.projectPath = projectPath;
		copy.parentDir = parentDir;
		copy.profileName = profileName;
		copy.profileGroup = profileGroup;
		return copy;
	}

	/** Applies the language the user chose to this run. */
	public void apply() {
		String language = getLanguageSetting();
		if (!language.isEmpty()) {
			Locale.setDefault(new Locale(language));
		}
	}

	// ---------------------------------------------------------------- the start of a session

	public boolean isInitialized() {
		return initialized;
	}

	/** Takes the project of the session. */
	public void initialize(Installation installation) {
		this.project = installation;
		this.initialized = true;
	}

	/** Binds the configuration to the project: its folder is the project folder. */
	public void bindTo(Installation installation) {
		this.project = installation;
		Path path = installation == null ? null : installation.getTargetPath();
		if (path != null) {
			projectPath = path;
			setPath(installation.getKey(), path);
		}
		if (installation != null && projectName.isEmpty()) {
			projectName = installation.getName();
		}
	}

	/** Ends the start: the folders the session writes to are made. */
	public void finish() {
		ensureDirectories();
		FileUtil.ensureDirectory(getProjectPath(false));
	}

	/** Forgets the values recorded during the start. */
	public void clearState() {
		values.clear();
	}

	/** Records a folder under a name. */
	public void setPathValue(Path path, String name) {
		values.put(name, path);
	}

	public void setConfig(String name, ConfigEntry entry) {
		values.put(name, entry);
	}

	public void setList(String name, List<?> list) {
		values.put(name, list == null ? List.of() : new ArrayList<>(list));
	}

	public void setDate(Date date, String name) {
		values.put(name, date);
	}

	/** A value recorded under a name, or null. */
	public Object getValue(String name) {
		return values.get(name);
	}

	/** The folder the reports of the session are written to. */
	public String getRootPath() {
		return (rootPath != null ? rootPath : getExportPath()).toString();
	}

	public void setRootPath(Path rootPath) {
		this.rootPath = rootPath;
	}

	/** The output folder an administrator set for the program, or null when none was set. */
	public Path getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(Path targetPath) {
		this.targetPath = targetPath;
	}

	/** The title of the message shown when the administrator's output folder is missing. */
	public String getErrorTitle() {
		return getProductName();
	}

	/** The message shown when the administrator's output folder is missing: the folder. */
	public String getErrorMessage() {
		return String.valueOf(targetPath);
	}

	/** Whether the start writes the output file of the project. */
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/** The name of the output file of the project in the installation folder. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}

	public String getMirrorPath() {
		return mirrorPath;
	}

	public void setMirrorPath(String mirrorPath) {
		this.mirrorPath = mirrorPath == null ? "" : mirrorPath;
	}

	// ---------------------------------------------------------------- folders by key, saved

	/** The folder of a key: the one set or saved for it, else the root folder. */
	public Path resolve(PathKey key) {
		Path path = resolved.get(key);
		if (path != null) {
			return path;
		}
		String saved = key == null ? null : preferences().get(PATH_KEY_PREFIX + key.getName(), null);
		path = saved != null ? Paths.get(saved) : getPath(key);
		resolved.put(key, path);
		return path;
	}

	/** Saves the folder of a key for the next runs. */
	public void store(PathKey key) {
		if (key != null) {
			preferences().put(PATH_KEY_PREFIX + key.getName(), resolve(key).toString());
		}
	}

	/** Saves the view mode of the project chooser. */
	public void saveMode(String mode) {
		preferences().put(MODE_KEY, mode == null ? "" : mode);
	}

	/** The view mode of the project chooser saved last, or "". */
	public String loadMode() {
		return preferences().get(MODE_KEY, "");
	}
}
