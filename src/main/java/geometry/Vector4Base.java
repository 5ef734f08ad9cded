/*
 * Length and normalization contract for four-component vectors; Vector4Double overrides the double
 * side of every pair and Vector4Float the float side, so the other side of each converts their
 * results.
 */
package geometry;

/**
 * Paired methods delegate to each other; implementations override one of each pair.
 */
public interface Vector4Base  extends Tuple4Base {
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
	
	public default void normalizeFrom(Vector4Base t1) {
		normalizeFromFloat(t1);
	}
	
	public default void normalizeFromFloat(Vector4Base t1) {
		normalizeFrom(t1);
	}
}
