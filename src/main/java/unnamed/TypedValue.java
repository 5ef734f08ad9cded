package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * A value entered as text together with the type it stands for (a {@link Path}, a {@link URI} or
 * plain text). The text is kept as typed; {@link #resolve(boolean)} turns it into the typed value.
 * <p>
 * The static methods open a file or folder with the desktop's program for it.
 */
public class TypedValue {

	private String text;
	private Class<?> type;
	private boolean absolute;

	public TypedValue() {
		this("", null, false);
	}

	public TypedValue(Path path) {
		this(path == null ? "" : path.toString(), Path.class, false);
	}

	public TypedValue(String text, Class<?> type) {
		this(text, type, false);
	}

	/**
	 * @param absolute whether relative paths (and URIs without scheme) are resolved against the
	 *                 working folder
	 */
	public TypedValue(String text, Class<?> type, boolean absolute) {
		this.text = text == null ? "" : text;
		this.type = type;
		this.absolute = absolute;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public boolean isEmpty() {
		return text.trim().isEmpty();
	}

	/** The typed value, or null when the text can't be read as that type. */
	public Object getValue() {
		return resolve(absolute);
	}

	public Object resolve() {
		return resolve(absolute);
	}

	/**
	 * The typed value: a {@link Path}, a {@link URI} or the text itself (for other types).
	 *
	 * @param absolute whether a relative path is made absolute
	 * @return the value, or null when the text is empty or can't be read as that type
	 */
	public Object resolve(boolean absolute) {
		if (isEmpty()) {
			return null;
		}
		String s = text.trim();
		if (type == null || type == String.class) {
			return s;
		}
		try {
			if (Path.class.isAssignableFrom(type)) {
				Path path = Paths.get(s);
				return absolute ? path.toAbsolutePath() : path;
			}
			if (File.class.isAssignableFrom(type)) {
				File file = new File(s);
				return absolute ? file.getAbsoluteFile() : file;
			}
			if (URI.class.isAssignableFrom(type)) {
				URI uri = new URI(s);
				if (uri.getScheme() == null && absolute) {
					return Paths.get(s).toAbsolutePath().toUri();
				}
				return uri;
			}
		} catch (InvalidPathException | URISyntaxException e) {
			return null;
		}
		return s;
	}

	/** The value as a path (also for file URIs), or null. */
	public Path toPath() {
		Object value = resolve(absolute);
		if (value instanceof Path p) {
			return p;
		}
		if (value instanceof File f) {
			return f.toPath();
		}
		try {
			if (value instanceof URI u && "file".equalsIgnoreCase(u.getScheme())) {
				return Paths.get(u);
			}
			if (value instanceof String s) {
				return Paths.get(s);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return null;
	}

	/** The value as a file (see {@link #toPath()}), or null. */
	public File toFile() {
		Path path = toPath();
		return path == null ? null : path.toFile();
	}

	public Path getPath() {
		return toPath();
	}

	/** Whether the value names a file or folder that exists. */
	public boolean isPresent() {
		Path path = toPath();
		return path != null && Files.exists(path);
	}

	/** Whether the file or folder may be written. */
	public boolean isWritable() {
		Path path = toPath();
		return path != null && Files.isWritable(path);
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TypedValue)) {
			return false;
		}
		TypedValue other = (TypedValue) o;
		return text.equals(other.text) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, type);
	}

	// ---------------------------------------------------------------- the desktop

	/** Opens a file or folder with the desktop's program for it. */
	public static boolean open(File file) {
		if (file == null) {
			return false;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return true;
			}
			Log.LOG.warn(file.toString());
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
		}
		return false;
	}

	public static boolean open(Path path) {
		return path != null && open(path.toFile());
	}

	/**
	 * Shows what a typed value stands for: a web address in the desktop's browser, a file or
	 * folder with the desktop's program for it. False when there is nothing to show or it can't
	 * be shown.
	 */
	public static boolean show(TypedValue value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		Object resolved = value.resolve(true);
		if (resolved instanceof URI uri && uri.getScheme() != null && !"file".equalsIgnoreCase(uri.getScheme())) {
			try {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					Desktop.getDesktop().browse(uri);
					return true;
				}
				Log.LOG.warn(uri.toString());
			} catch (IOException | RuntimeException e) {
				Log.LOG.error(Log.format(e));
			}
			return false;
		}
		return open(value.toPath());
	}

	/** Opens a folder (or the folder of a file) in the desktop's file manager. */
	public static boolean openFolder(Path path) {
		if (path == null) {
			return false;
		}
		File file = path.toFile();
		return open(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
	}
}
