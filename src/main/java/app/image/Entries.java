package app.image;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.Change;

/**
 * Key of a resource: the factory that creates it and the value it is created from, with the
 * alternative formats under which the same resource may also be found.
 */
public class Entries<K> extends SourceKey {

	protected final @TypeUseAnnotation Factory<K> factory;
	private final @TypeUseMarker K value;
	private final List<Change> changes = new ArrayList<>();

	public Entries(@TypeUseAnnotation Factory<K> factory, @TypeUseMarker K value) {
		this.factory = Objects.requireNonNull(factory);
		this.value = value;
	}

	public Entries(@TypeUseAnnotation Entries<K> source) {
		this(source.factory, source.value);
		changes.addAll(source.changes);
	}

	public @TypeUseMarker K getValue() {
		return value;
	}

	@Override
	public Factory<K> getFactory() {
		return factory;
	}

	@Override
	public Class<?> getType() {
		return StreamSource.class;
	}

	public boolean isValid() {
		return value != null;
	}

	/**
	 * Whether the entries carry a tag of their own for building their load request.
	 */
	public boolean isTagged() {
		return false;
	}

	public Entries<K> copy() {
		return new Entries<>(this);
	}

	/**
	 * The plain entries behind this key.
	 */
	public Entries<?> unwrap() {
		return this;
	}

	/**
	 * Adds formats under which the resource may be found as well.
	 */
	public Entries<K> add(Change... added) {
		for (Change change : added) {
			if (change != null && !changes.contains(change)) {
				changes.add(change);
			}
		}
		return this;
	}

	public List<Change> getChanges() {
		return Collections.unmodifiableList(changes);
	}

	public boolean isComposite() {
		return !changes.isEmpty();
	}

	/**
	 * The same entries with the value's extension replaced by each added format, for values that
	 * are paths.
	 */
	@SuppressWarnings("unchecked")
	public Stream<Entries<K>> getAlternatives() {
		if (!(value instanceof Path)) {
			return Stream.empty();
		}
		Path path = (Path) value;
		String base = FilenameUtils.removeExtension(path.getFileName().toString());
		return changes.stream().map(change -> new Entries<>(factory, (K) path.resolveSibling(base + change.getDottedExtension())));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Entries<?> other = (Entries<?>) o;
		return factory.equals(other.factory) && Objects.equals(value, other.value) && changes.equals(other.changes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(factory, value, changes);
	}

	@Override
	public String toString() {
		return changes.isEmpty() ? factory + ":" + value : factory + ":" + value + Arrays.toString(changes.toArray());
	}
}
