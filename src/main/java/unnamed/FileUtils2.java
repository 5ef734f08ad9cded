package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Folders of the program: the root folder its data lives under (the user's home folder), the
 * current configuration's folders, and the making of folders.
 */
public final class FileUtils2 {

	/** The folder the program's data lives under. */
	public static final Path ROOT_PATH = Paths.get(System.getProperty("user.home"));

	/** Opaque shared state that font lists test against null; null unless set. */
	private static Registry2[] tokens;

	private FileUtils2() {
	}

	/** The current configuration, or one rooted at {@link #ROOT_PATH} when none was made yet. */
	public static AppConfig get() {
		AppConfig config = AppConfig.getInstance();
		return config != null ? config : new AppConfig(ROOT_PATH);
	}

	/** Makes a folder and its parents when missing; false when it can't be made. */
	public static boolean ensureDirectory(Path directory) {
		return FileUtil.ensureDirectory(directory);
	}

	public static Registry2[] getTokens() {
		return tokens;
	}

	public static void setTokens(Registry2[] value) {
		tokens = value;
	}
}
