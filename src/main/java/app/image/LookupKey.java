package app.image;

import java.util.Objects;

import annotations2.TypeUseAnnotation;

/**
 * Key of a text read from a resource.
 */
public final class LookupKey extends SourceKey {

	final @TypeUseAnnotation Entries<?> entries;

	private LookupKey(@TypeUseAnnotation Entries<?> entries) {
		this.entries = Objects.requireNonNull(entries);
	}

	public static <K> LookupKey of(@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K key) {
		return new LookupKey(new Entries<>(factory, key));
	}

	public static LookupKey of(@TypeUseAnnotation Entries<?> entries) {
		return new LookupKey(entries);
	}

	public Entries<?> getEntries() {
		return entries;
	}

	@Override
	public Class<?> getType() {
		return String.class;
	}

	@Override
	public Factory<?> getFactory() {
		return entries.getFactory();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof LookupKey && entries.equals(((LookupKey) o).entries));
	}

	@Override
	public int hashCode() {
		return entries.hashCode() * 31 + 3;
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
