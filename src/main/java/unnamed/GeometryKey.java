package unnamed;

import java.util.Objects;

/**
 * Key of a cached ring geometry: the segment of the ring and how finely it is divided.
 */
final class GeometryKey {
	final int index;
	final int jigIndex;
	final int jigLength;
	final byte segments;

	GeometryKey(int index, int jigIndex, int jigLength, int segments) {
		this.index = index;
		this.jigIndex = jigIndex;
		this.jigLength = jigLength;
		this.segments = (byte) segments;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GeometryKey)) {
			return false;
		}
		GeometryKey other = (GeometryKey) o;
		return index == other.index && jigIndex == other.jigIndex && jigLength == other.jigLength && segments == other.segments;
	}

	@Override
	public int hashCode() {
		return Objects.hash(index, jigIndex, jigLength, segments);
	}
}
