package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * The install file of a project (its state file): the values that identify and describe the
 * installed project, read from and written to a properties file in the project folder. Values
 * the file lacks come from its defaults.
 */
public class FileLocator {

	private static boolean debugMode = true;
	private static boolean verbose;
	private static boolean windows = true;

	private final File file;
	private final boolean siteInstall;
	private final PropertyStore defaults = new PropertyStore();
	private final PropertyStore properties = new PropertyStore();
	private boolean changed;
	private boolean loaded;
	private int launchFlag;

	/**
	 * @param file        the install file
	 * @param load        whether the file is read now (when it exists)
	 * @param siteInstall whether the project is installed for a site
	 */
	public FileLocator(File file, boolean load, boolean siteInstall) {
		this.file = file;
		this.siteInstall = siteInstall;
		if (load && file != null && file.isFile()) {
			read();
		}
	}

	// ---------------------------------------------------------------- flags of the project dialogs

	/** Opaque flag of the project dialogs: on, they take their normal path (the label, name and folder checks). */
	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setFlag(boolean value) {
		debugMode = value;
	}

	/** Opaque flag of the project dialogs (off unless set). */
	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean value) {
		verbose = value;
	}

	/** Opaque flag of the process checks: on, the check's result is taken (the normal path). */
	public static boolean isWindows() {
		return windows;
	}

	public static void setWindows(boolean value) {
		windows = value;
	}

	/**
	 * The install file of a project folder (the file itself when a file is given).
	 *
	 * @param folder      the project folder, or its install file
	 * @param siteInstall whether the project is installed for a site
	 */
	public static File resolveFile(File folder, boolean siteInstall) {
		if (folder == null) {
			return null;
		}
		if (folder.isFile()) {
			return folder;
		}
		return new File(folder, (siteInstall ? InstallMode.SITE_MYP : InstallMode.MYP).getFileName());
	}

	/** A file named {@code name} in a folder. */
	public static File resolve(Path folder, String name) {
		return folder.resolve(name == null ? "" : name).toFile();
	}

	// ---------------------------------------------------------------- reading and writing

	/** Reads the install file when it exists and was not read yet; with {@code reload}, reads it again. */
	public void load(boolean reload) {
		if ((reload || !loaded) && file != null && file.isFile()) {
			read();
		}
	}

	private void read() {
		Properties read = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			read.load(in);
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return;
		}
		for (Map.Entry<Object, Object> entry : read.entrySet()) {
			properties.put(entry.getKey(), entry.getValue());
		}
		changed = false;
		loaded = true;
	}

	/**
	 * Writes the install file of a project: the values that identify it, the mode it is installed
	 * in and the launch flag.
	 *
	 * @return whether the file was written
	 */
	public boolean install(Installation installation, File target, InstallMode mode) {
		properties.put("name", nonNull(installation.getName()));
		properties.put("identity", nonNull(installation.getIdentity()));
		properties.put("revision", nonNull(installation.getRevision()));
		properties.put("code", nonNull(installation.getCode()));
		properties.put("trailer", nonNull(installation.getTrailer()));
		properties.put("version", nonNull(installation.getVersion()));
		properties.put("profileName", nonNull(installation.getProfileName()));
		properties.put("mode", mode.name());
		properties.put("launch", Integer.toString(launchFlag));
		properties.put("updated", Long.toString(System.currentTimeMillis()));
		Properties written = new Properties();
		for (Map.Entry<String, String> entry : properties.toStringMap().entrySet()) {
			written.setProperty(entry.getKey(), entry.getValue());
		}
		File out = target != null ? target : file;
		try {
			if (out.getParentFile() != null) {
				Files.createDirectories(out.getParentFile().toPath());
			}
			try (OutputStream stream = Files.newOutputStream(out.toPath())) {
				written.store(stream, null);
			}
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
		changed = false;
		return true;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	// ---------------------------------------------------------------- values

	public File getFile() {
		return file;
	}

	public boolean isSiteInstall() {
		return siteInstall;
	}

	/** The values used where the file has none. */
	public PropertyStore getDefaults() {
		return defaults;
	}

	/** The values of the file. */
	public PropertyStore getProperties() {
		return properties;
	}

	private String text(String key) {
		Object value = properties.get(key);
		if (value == null) {
			value = defaults.get(key);
		}
		return value == null ? "" : value.toString();
	}

	private long number(String key) {
		try {
			String value = text(key);
			return value.isEmpty() ? 0L : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public String getDisplayName() {
		return text("name");
	}

	public String getIdentity() {
		return text("identity");
	}

	public String getRevision() {
		return text("revision");
	}

	public String getOwner() {
		return text("owner");
	}

	public String getDescription() {
		return text("description");
	}

	public String getMetadata() {
		return text("metadata");
	}

	public long getSize() {
		return number("size");
	}

	public long getLimit() {
		return number("limit");
	}

	public String getProfileName() {
		return text("profileName");
	}

	public String getVersion() {
		return text("version");
	}

	public String getCode() {
		return text("code");
	}

	public String getMarker() {
		return text("marker");
	}

	public int getOrdinal() {
		return (int) number("ordinal");
	}

	public String getTrailer() {
		return text("trailer");
	}

	public String getOrigin() {
		return text("origin");
	}

	public long getCount() {
		return number("count");
	}

	public long getTotal() {
		return number("total");
	}

	public String getExtra() {
		return text("extra");
	}

	public String getTag() {
		return text("tag");
	}

	public int getSlot() {
		return (int) number("slot");
	}

	public String getGroup() {
		return text("group");
	}

	public String getPayload() {
		return text("payload");
	}

	public int getFlags() {
		return (int) number("flags");
	}

	public long getStamp() {
		return number("stamp");
	}

	/** The time the file was written last (milliseconds), 0 when unknown. */
	public long getUpdated() {
		return number("updated");
	}

	public boolean isReadOnly() {
		return Boolean.parseBoolean(text("readOnly")) || (file != null && file.exists() && !file.canWrite());
	}

	public boolean isEnabled() {
		return !Boolean.parseBoolean(text("disabled"));
	}

	/** Whether the values were changed since the file was read or written. */
	public boolean isChanged() {
		return changed;
	}

	/** Forgets the temporary values (those that are not in the file). */
	public void clearTemp() {
		defaults.clear();
	}

	/** Clears the flags of the file. */
	public void resetFlags() {
		properties.remove("flags");
		properties.remove("launch");
		launchFlag = 0;
		changed = true;
	}

	/** The name of the project the file installs: the name it holds, else the name of its project folder. */
	@Override
	public String toString() {
		String name = getDisplayName();
		File folder = file == null || file.isDirectory() ? file : file.getParentFile();
		return name.isEmpty() && folder != null ? folder.getName() : name;
	}

	/** Sets the flag the project is launched with ({@link ReportState#getValue()}). */
	public void setLaunchFlag(int flag) {
		this.launchFlag = flag;
		properties.put("launch", Integer.toString(flag));
		changed = true;
	}
}
