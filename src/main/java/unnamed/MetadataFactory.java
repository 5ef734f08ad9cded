package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * A set of metadata of a document, shown and selected like the other objects of the document: as a
 * key it names the set in the forms of the objects that carry it, and its own keys are the display
 * settings of the set (drawn, drawn on the map, drawn in 3D).
 * <p>
 * It also makes the metadata records of built files ({@link BuildResult}s) and writes them.
 */
public class MetadataFactory implements PropertyKey3, AxisSpec {

	/** The display settings of a metadata set. */
	public enum DisplayKey implements PropertyKey3 {
		DRAWN,
		DRAWN_IN_MAP,
		DRAWN_IN_3D;

		@Override
		public PropertyType getType() {
			return PropertyType.BOOLEAN;
		}
	}

	/** The key of whether the set is drawn. */
	public final PropertyKey3 nameLabel = DisplayKey.DRAWN;
	/** The key of whether the set is drawn on the map. */
	public final PropertyKey3 valueLabel = DisplayKey.DRAWN_IN_MAP;
	/** The key of whether the set is drawn in 3D. */
	public final PropertyKey3 modeLabel = DisplayKey.DRAWN_IN_3D;

	private final String name;
	private final Document3 context;
	private final PropertyStore values = new PropertyStore();

	public MetadataFactory(String name, Document3 context) {
		this.name = name;
		this.context = context;
	}

	/** The metadata record of the file {@code path} built in {@code context}. */
	public static BuildResult create(Path path, ChangeSource source, Document3 context) {
		return new BuildResult(path, source, context);
	}

	/**
	 * The metadata record of the file {@code path}, kept as {@code storage}, built in the document of
	 * {@code workspace}: an imported file, or one of no source when it has no storage.
	 */
	public static BuildResult create(Path path, app.image.StorageType storage, filter.Workspace workspace) {
		ChangeSource source = storage == null || storage == app.image.StorageType.NULL ? ChangeSource.NULL
				: ChangeSource.ImportedFiles;
		return new BuildResult(path, source, workspace != null ? workspace.getDocument() : null);
	}

	/**
	 * Writes the records of {@code results} to {@code file}, a line each: name, path, origin and level,
	 * separated by {@code separator}. Failures are logged.
	 */
	public static void write(List<BuildResult> results, File file, String separator) {
		if (results == null || file == null) {
			return;
		}
		String sep = separator != null ? separator : "";
		try {
			if (file.getParentFile() != null) {
				Files.createDirectories(file.getParentFile().toPath());
			}
			try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				for (BuildResult result : results) {
					writer.write(String.join(sep, String.valueOf(result.getName()), String.valueOf(result.getPath()),
							String.valueOf(result.getChangeSource()), String.valueOf(result.level)));
					writer.newLine();
				}
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}

	// ------------------------------------------------------------------ as a key

	@Override
	public String name() {
		return name;
	}

	// ------------------------------------------------------------------ as an object of the document

	/** The document the set belongs to. */
	public Document3 getContext() {
		return context;
	}

	@Override
	public Stream<PropertyKey3> keys() {
		return Stream.of(DisplayKey.values());
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public Object read(PropertyKey3 key) {
		Object value = values.getValue(key);
		return value != null ? value : Boolean.TRUE;
	}

	@Override
	public boolean write(PropertyKey3 key, Object value, boolean notify) {
		if (!(key instanceof DisplayKey)) {
			return false;
		}
		values.put(key, value);
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
