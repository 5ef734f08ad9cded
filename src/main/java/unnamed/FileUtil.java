package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * File and folder helpers: names and extensions, creating, clearing and deleting folders, reading
 * text files, and checks of paths.
 */
public final class FileUtil {

	/** The empty path: stands for "no path". */
	public static final Path EMPTY_PATH = Paths.get("");
	public static final Path DEFAULT_PATH = EMPTY_PATH;
	public static final Path defaultPath = EMPTY_PATH;
	/** The folder used when no other is known: the user's home folder. */
	public static final Path FALLBACK_PATH = Paths.get(System.getProperty("user.home"));

	/** Opaque state that file choosers and widgets test against null. */
	private static Settings4[] settings;

	private FileUtil() {
	}

	public static Settings4[] getSettings() {
		return settings;
	}

	public static Settings4[] loadSettings() {
		return settings;
	}

	public static Settings4[] current() {
		return settings;
	}

	public static Settings4[] flags() {
		return settings;
	}

	public static void setSettings(Settings4[] value) {
		settings = value;
	}

	/**
	 * Checks an access to a file: in debug mode, file operations on the event dispatch thread are
	 * logged.
	 */
	public static void check(String operation, File file) {
		if (DebugFlags.isDebug() && SwingUtilities.isEventDispatchThread()) {
			Log.LOG.debug(operation + " " + file);
		}
	}

	// ---------------------------------------------------------------- paths and names

	public static Path path(String first, String... more) {
		return Paths.get(first, more);
	}

	public static Path toPath(String name) {
		return name == null ? EMPTY_PATH : Paths.get(name);
	}

	public static File toFile(String name) {
		return new File(name);
	}

	public static File fileAt(String name) {
		return new File(name);
	}

	/** The path as text with '/' separators. */
	public static String toPathString(Path path) {
		return path == null ? null : FilenameUtils.separatorsToUnix(path.toString());
	}

	/** The names of the path's elements (for paths inside archives). */
	public static String[] toNames(Path path) {
		if (path == null) {
			return new String[0];
		}
		List<String> names = new ArrayList<>();
		for (Path element : path) {
			String name = element.toString();
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		return names.toArray(new String[0]);
	}

	/** A pattern argument as a path (a glob such as *.xyz is kept as typed). */
	public static Path resolvePattern(String first, String... more) {
		String joined = first;
		for (String m : more) {
			joined = joined + File.separator + m;
		}
		return Paths.get(FilenameUtils.separatorsToSystem(joined));
	}

	/** The file with a relative name made absolute against the working folder. */
	public static File resolve(File file) {
		return file.getAbsoluteFile();
	}

	/** The path made absolute against the working folder, without "." and ".." elements. */
	public static Path resolvePath(Path path) {
		return path.toAbsolutePath().normalize();
	}

	/** The file name (last element) of a path. */
	public static String nameOf(Path path) {
		if (path == null || path.getFileName() == null) {
			return "";
		}
		return path.getFileName().toString();
	}

	public static String nameOf(String path) {
		return FilenameUtils.getName(path);
	}

	/** The file name without folder and extension. */
	public static String baseName(String name) {
		return FilenameUtils.getBaseName(name);
	}

	/** The file name without folder and without the given extension (with or without dot). */
	public static String baseName(String name, String extension) {
		String file = FilenameUtils.getName(name);
		if (extension == null || extension.isEmpty()) {
			return file;
		}
		String dotted = extension.startsWith(".") ? extension : "." + extension;
		if (file.toLowerCase(Locale.ROOT).endsWith(dotted.toLowerCase(Locale.ROOT))) {
			return file.substring(0, file.length() - dotted.length());
		}
		return file;
	}

	public static String getBaseName(String name) {
		return baseName(name);
	}

	public static String getExtension(File file) {
		return file == null ? "" : FilenameUtils.getExtension(file.getName());
	}

	public static FileExtension extensionOf(Path path) {
		return FileExtension.fromPath(path);
	}

	public static String removeExtension(String name) {
		return FilenameUtils.removeExtension(name);
	}

	public static File removeExtension(File file) {
		return new File(file.getParentFile(), FilenameUtils.removeExtension(file.getName()));
	}

	/** Whether the path ends with one of the extensions (any, when none is given). */
	public static boolean hasExtension(Path path, Change... kinds) {
		if (kinds == null || kinds.length == 0) {
			return true;
		}
		String extension = FilenameUtils.getExtension(nameOf(path));
		for (Change kind : kinds) {
			if (kind != null && kind.getExtension().equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The path with the extension of {@code kind}: it replaces the current extension when
	 * {@code replace}, else it is appended.
	 */
	public static Path setExtension(Path path, Change kind, boolean replace) {
		if (kind == null || kind.getExtension().isEmpty()) {
			return path;
		}
		String name = nameOf(path);
		String base = replace ? FilenameUtils.removeExtension(name) : name;
		return path.resolveSibling(base + kind.getDottedExtension());
	}

	/** A file named {@code name} with the extension, in the folder of {@code base}. */
	public static File siblingFile(String name, Path base, FileExtension extension) {
		Path folder = base == null ? EMPTY_PATH : (Files.isDirectory(base) ? base : base.toAbsolutePath().getParent());
		return folder.resolve(extension == null ? name : extension.applyTo(name)).toFile();
	}

	/** A name as a composed (NFC) text without characters a file name can't hold. */
	public static String normalizeName(String name) {
		return sanitize(Normalizer.normalize(name, Normalizer.Form.NFC));
	}

	/** The text with each character a file name can't hold replaced by '_'. */
	public static String sanitize(String name) {
		StringBuilder out = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			out.append(Character.isISOControl(c) || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		}
		return out.toString();
	}

	/** The path shortened to at most {@code maxLength} characters, keeping its end. */
	public static String abbreviate(Path path, int maxLength) {
		String text = path == null ? "" : path.toString();
		if (text.length() <= maxLength || maxLength < 4) {
			return text;
		}
		return "..." + text.substring(text.length() - (maxLength - 3));
	}

	/** The folder itself, or the folder of a file. */
	public static File getDirectory(File file) {
		if (file == null) {
			return null;
		}
		return file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
	}

	// ---------------------------------------------------------------- checks

	public static boolean isValidPath(File file) {
		if (file == null || file.getPath().isEmpty()) {
			return false;
		}
		try {
			file.toPath();
			return true;
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public static boolean isValidDir(Path path) {
		return path != null && !path.toString().isEmpty() && Files.isDirectory(path);
	}

	public static boolean isValidDirectory(Path path) {
		return isValidDir(path);
	}

	/**
	 * Whether the folder can be used for output: it exists (or, with {@code create}, was created)
	 * and may be written.
	 */
	public static boolean isUsableDir(Path path, boolean create) {
		if (path == null || path.toString().isEmpty()) {
			return false;
		}
		if (create && !Files.exists(path)) {
			ensureDirectory(path);
		}
		return Files.isDirectory(path) && Files.isWritable(path);
	}

	public static boolean isAccessible(File file) {
		return file != null && file.canRead();
	}

	/** Whether the file may be written: it is writable, or it doesn't exist and its folder is. */
	public static boolean isWritable(String name) {
		File file = new File(name);
		if (file.exists()) {
			return file.canWrite();
		}
		File parent = file.getAbsoluteFile().getParentFile();
		return parent != null && parent.isDirectory() && parent.canWrite();
	}

	// ---------------------------------------------------------------- creating folders

	/** Creates the folder (and its parents) when missing; false when that failed. */
	public static boolean ensureDirectory(Path path) {
		if (path == null) {
			return false;
		}
		try {
			Files.createDirectories(path);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
	}

	public static boolean ensureDirectory(File folder) {
		return folder != null && ensureDirectory(folder.toPath());
	}

	public static boolean ensureDir(Path path) {
		return ensureDirectory(path);
	}

	/**
	 * The folder {@code name} in {@code parent} (in the working folder when parent is null),
	 * created when missing.
	 */
	public static Path ensureDir(Path parent, String name) {
		Path folder = parent == null ? Paths.get(name).toAbsolutePath() : parent.resolve(name);
		ensureDirectory(folder);
		return folder;
	}

	public static boolean ensureExists(Path path) {
		return ensureDirectory(path);
	}

	public static boolean createDirectories(Path path) {
		return ensureDirectory(path);
	}

	/**
	 * Creates the folder; with {@code clear}, an existing folder is emptied first. An empty path names
	 * no folder: nothing is made or cleared.
	 */
	public static boolean createDirectory(Path path, boolean clear) {
		if (path == null || path.toString().isEmpty()) {
			return false;
		}
		if (clear && Files.isDirectory(path)) {
			clearDirectory(path);
		}
		return ensureDirectory(path);
	}

	/** Creates the folder, emptying it first when {@code clear}. */
	public static boolean prepareDirectory(Path path, boolean clear) {
		return createDirectory(path, clear);
	}

	/** Makes sure the folder of the file exists. */
	public static boolean prepare(Path file) {
		Path parent = file.toAbsolutePath().getParent();
		return parent == null || ensureDirectory(parent);
	}

	/** Makes sure the folder of the file exists; with {@code replace}, an earlier file is removed. */
	public static boolean prepare(Path file, boolean replace) {
		if (!prepare(file)) {
			return false;
		}
		return !replace || delete(file);
	}

	/**
	 * A new output folder at {@code path}.
	 *
	 * @param minFreeMegabytes the free space the disk must have
	 * @throws FileAlreadyExistsException when a file (not a folder) has that name
	 * @throws IOException                when the folder can't be made or the disk is too full
	 */
	public static Path createOutputPath(Path path, float minFreeMegabytes) throws IOException {
		if (Files.exists(path) && !Files.isDirectory(path)) {
			throw new FileAlreadyExistsException(path.toString());
		}
		Files.createDirectories(path);
		checkFreeSpace(path, minFreeMegabytes);
		return path;
	}

	/**
	 * A new temporary file with the given extension.
	 *
	 * @param minFreeMegabytes the free space the disk must have
	 */
	public static Path createTempFile(String extension, float minFreeMegabytes) throws IOException {
		String suffix = extension == null || extension.isEmpty() ? null
				: (extension.startsWith(".") ? extension : "." + extension);
		Path file = Files.createTempFile(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()), suffix);
		checkFreeSpace(file.getParent(), minFreeMegabytes);
		return file;
	}

	private static void checkFreeSpace(Path folder, float minFreeMegabytes) throws IOException {
		FileStore store = Files.getFileStore(folder);
		long usable = store.getUsableSpace();
		if (usable < (long) (minFreeMegabytes * 1024L * 1024L)) {
			throw new IOException(folder + ": " + CollectionUtil.formatBytes(usable));
		}
	}

	// ---------------------------------------------------------------- deleting

	/** Deletes a file or a folder with all it holds; true when nothing is left. */
	public static boolean delete(Path path) {
		if (path == null || path.toString().isEmpty()) {
			return false;
		}
		if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			return true;
		}
		try (Stream<Path> walk = Files.walk(path)) {
			List<Path> all = new ArrayList<>();
			walk.sorted(Comparator.reverseOrder()).forEach(all::add);
			for (Path p : all) {
				Files.deleteIfExists(p);
			}
			return true;
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
	}

	public static boolean delete(File file) {
		return file != null && delete(file.toPath());
	}

	/** Deletes a file, or with {@code recursive} also a folder with all it holds. */
	public static boolean delete(Path path, boolean recursive) {
		if (recursive) {
			return delete(path);
		}
		try {
			Files.deleteIfExists(path);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
	}

	public static boolean deletePath(Path path, boolean recursive) {
		return delete(path, recursive);
	}

	public static boolean deleteFile(Path path) {
		return delete(path, false);
	}

	/** Deletes everything inside the folder, keeping the folder. */
	public static boolean clearDirectory(Path folder) {
		if (folder == null || !Files.isDirectory(folder)) {
			return false;
		}
		boolean ok = true;
		try (Stream<Path> children = Files.list(folder)) {
			for (Path child : (Iterable<Path>) children::iterator) {
				ok &= delete(child);
			}
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
		return ok;
	}

	/** Empties the folder; with {@code removeFolder} the folder itself goes too. */
	public static boolean cleanDirectory(Path folder, boolean removeFolder) {
		return removeFolder ? delete(folder) : clearDirectory(folder);
	}

	/** Deletes a file, or empties (with {@code recursive}: deletes) a folder. */
	public static boolean clean(Path path, boolean recursive) {
		if (Files.isDirectory(path)) {
			return recursive ? delete(path) : clearDirectory(path);
		}
		return delete(path, false);
	}

	// ---------------------------------------------------------------- reading, copying, listing

	/** The whole text file (UTF-8). */
	public static String readAll(Path file) throws IOException {
		return Files.readString(file, StandardCharsets.UTF_8);
	}

	/** The text file (UTF-8) without surrounding white space. */
	public static String readText(Path file) throws IOException {
		return Files.readString(file, StandardCharsets.UTF_8).trim();
	}

	/** Copies the named class-path resources into the folder (replacing older copies). */
	public static void copyFiles(Path folder, Collection<String> names) {
		ensureDirectory(folder);
		for (String name : names) {
			String resource = name.startsWith("/") ? name.substring(1) : name;
			try (var in = FileUtil.class.getClassLoader().getResourceAsStream(resource)) {
				if (in == null) {
					Log.LOG.warn(resource);
					continue;
				}
				Files.copy(in, folder.resolve(FilenameUtils.getName(resource)), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | RuntimeException e) {
				Log.LOG.error(Log.format(e));
			}
		}
	}

	/** Makes a file, or a folder and all it holds, read-only. */
	public static void makeReadOnly(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				makeReadOnly(child);
			}
		}
		if (!file.setWritable(false, false)) {
			Log.LOG.debug(file.toString());
		}
	}

	/** The files of a folder that pass the filter, also in sub-folders when {@code recursive}. */
	public static List<File> listFiles(File folder, FileFilter filter, boolean recursive) {
		List<File> result = new ArrayList<>();
		File[] children = folder == null ? null : folder.listFiles();
		if (children == null) {
			return result;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (recursive) {
					result.addAll(listFiles(child, filter, true));
				}
			} else if (filter == null || filter.accept(child)) {
				result.add(child);
			}
		}
		return result;
	}

	/** Opens the file with the desktop's program for it. */
	public static boolean open(File file) {
		return TypedValue.open(file);
	}

	public static boolean open(Path path) {
		return TypedValue.open(path);
	}
}
