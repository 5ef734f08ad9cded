package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the about window shows of a session: the product's name, the jar it runs from, the settings
 * file it reads, the libraries it uses and the user's folder. The values are taken when the
 * snapshot is made.
 */
public class SettingsSnapshot {

	private final String name;
	private final String jarName;
	private final String propertiesFile;
	private final String libraryInfo;
	private final Path userPath;

	/** A snapshot of the configuration of a session. */
	public SettingsSnapshot(AppConfig config) {
		this.name = config.getProductName() + " " + config.getProductVersion();
		String jar = "";
		try {
			jar = new File(SettingsSnapshot.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getName();
		} catch (Exception e) {
			Log.LOG.debug(Log.format(e));
		}
		this.jarName = jar;
		this.propertiesFile = config.getSettingsPath().toString();
		this.libraryInfo = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
		this.userPath = Paths.get(System.getProperty("user.home"));
	}

	public String getName() {
		return name;
	}

	/** The name of the jar the program runs from (empty when it runs from folders). */
	public String getJarName() {
		return jarName;
	}

	/** The settings folder of the session. */
	public String getPropertiesFile() {
		return propertiesFile;
	}

	/** The Java runtime the program runs on. */
	public String getLibraryInfo() {
		return libraryInfo;
	}

	/** The user's home folder. */
	public Path getUserPath() {
		return userPath;
	}
}
