/*
 * Length, normalization and scaling contract for two-component vectors, where Vector2Double and
 * Vector2Float each override one side of every delegating pair.
 */
package geometry;

/**
 * Paired methods delegate to each other; implementations override one of each pair.
 */
public interface Vector2Base extends Tuple2Base {
	public default double getLength() {
		return getLengthFloat();
	}
	
	public default float getLengthFloat() {
		return (float) getLength();
	}
	
	public default double getLengthSquared() {
		return getLengthSquaredFloat();
	}
	
	public default float getLengthSquaredFloat() {
		return (float) getLengthSquared();
	}
	
	public default void normalizeInPlace() {
		normalizeSelf();
	}
	
	public default void normalizeSelf() {
		normalizeInPlace();
	}

	public default void normalizeFrom(Vector2Base v1) {
		normalizeFromFloat(v1);
	}

	public default void normalizeFromFloat(Vector2Base v1) {
		normalizeFrom(v1);
	}
	
	/**
	 * Comparing squared lengths avoids a square root: for (3,4) and limit 2, 25 > 4, so the vector
	 * becomes (1.2,1.6); vectors already short enough are left as they are.
	 */
	public default void clampLength(double length) {
		if (this.getLengthSquared() > length * length) {
			this.scaleToLength(length);
		}
	}
	
	public default boolean scaleToLength(double newLength) {
		double len = this.getLength();
		// A zero vector has no direction, so it is left unchanged and false is reported instead of
		// dividing by zero.
		if (len == 0) {
			return false;
		}
		this.scale(newLength / len);
		return true;
	}
	
	public abstract void scale(double s);
}
