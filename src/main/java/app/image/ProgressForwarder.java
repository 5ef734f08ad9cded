package app.image;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import unnamed.Change;
import unnamed.Range2;

/**
 * Entries of a byte range of a file: the resource they create reads only that range.
 */
public class ProgressForwarder<K> extends Entries<K> {

	private final @TypeUseAnnotation Range2 range;
	private final @TypeUseAnnotation Change metadata;

	public ProgressForwarder(@TypeUseAnnotation Factory<K> base, @TypeUseAnnotation K file, @TypeUseAnnotation Range2 range,
			@TypeUseAnnotation Change metadata) {
		super(segmentFactory(range, metadata), file);
		this.range = Objects.requireNonNull(range);
		this.metadata = Objects.requireNonNull(metadata);
	}

	/**
	 * The entries of the piece of a resource a key names: its location, found through the key's
	 * location type, and the key's byte range and kind.
	 */
	public static ProgressForwarder<Path> of(@TypeUseAnnotation Key<Path> key) {
		return new ProgressForwarder<>(key.getType(), key.getLocation(),
				new Range2(key.getRange().start(), key.getRange().end()), key.getKind());
	}

	private static <K> Factory<K> segmentFactory(Range2 range, Change metadata) {
		return (cache, file, args) -> new FileSource(cache, toFile(file), range, metadata);
	}

	private static File toFile(Object file) {
		if (file instanceof Path) {
			return ((Path) file).toFile();
		}
		if (file instanceof File) {
			return (File) file;
		}
		return new File(String.valueOf(file));
	}

	public Range2 getRange() {
		return range;
	}

	public Change getMetadata() {
		return metadata;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProgressForwarder)) {
			return false;
		}
		ProgressForwarder<?> other = (ProgressForwarder<?>) o;
		return Objects.equals(getValue(), other.getValue()) && range.equals(other.range) && metadata.equals(other.metadata);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getValue(), range, metadata);
	}

	@Override
	public String toString() {
		return getValue() + " " + range;
	}
}
