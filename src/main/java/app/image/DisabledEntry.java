/*
 * Every overridden accessor returns a neutral value: null for metadata, name, type, entry and
 * text, -1 for size, and false for existence and identity checks, while listing entries throws.
 */
package app.image;

import java.io.IOException;

import annotations2.TypeUseAnnotation;
import unnamed.Change;
import unnamed.DefaultValues;
import unnamed.UnsupportedException;

/**
 * this creates a Resource which encapsulates a different Resource<br>
 * <p>
 * Construction always throws {@link UnsupportedException}.
 */
public class DisabledEntry extends Resource{

	DisabledEntry(@TypeUseAnnotation  Resource resource, @TypeUseAnnotation DefaultValues fResource) {
		// Java requires the superclass call first, so the wrapped resource's cache is handed over
		// before the throw below.
		super(resource.cache);
		throw new UnsupportedException();
	}

	@Override
	public Change getMetadata() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public StorageType getType() {
		return null;
	}

	@Override
	protected StreamSource createEntry() throws IOException {
		return null;
	}

	@Override
	public long getSize(boolean exact) {
		return -1;
	}

	@Override
	protected <G> boolean isSameAs(Holder<G> consumer) {
		return false;
	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	public boolean exists(boolean isForced) {
		return false;
	}

	@Override
	public Entries getEntries() {
		throw new UnsupportedException();
	}

}
