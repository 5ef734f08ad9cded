package app.image;

import java.util.Objects;

import unnamed.Change;
import unnamed.RangeValue;

/**
 * Key of a piece of a resource: where the resource is found, its location, the range of bytes
 * taken from it and the kind of its data. Two keys are equal when all four are.
 *
 * @param <T> the type of the location
 */
public final class Key<T> {

	private final LocationType type;
	private final T location;
	private final RangeValue range;
	private final Change kind;

	public Key(LocationType type, T location, RangeValue range, Change kind) {
		this.type = type;
		this.location = location;
		this.range = range;
		this.kind = kind;
	}

	public LocationType getType() {
		return type;
	}

	public T getLocation() {
		return location;
	}

	public RangeValue getRange() {
		return range;
	}

	public Change getKind() {
		return kind;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Key)) {
			return false;
		}
		Key<?> key = (Key<?>) other;
		return type == key.type && Objects.equals(location, key.location) && Objects.equals(range, key.range)
				&& Objects.equals(kind, key.kind);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, location, range, kind);
	}

	@Override
	public String toString() {
		return type + ":" + location + (range == null ? "" : "[" + range + "]");
	}
}
