/*
 * Three-component vector contract with negation defaults, self-delegating length and normalization
 * pairs, and a parser from space-separated text to Vector3Double; normalize() is met by each
 * implementation's vecmath superclass.
 */
package geometry;

import annotations2.TypeUseMarker;

/**
 * Paired methods delegate to each other; implementations override one of each pair.
 */
public interface Vector3Base extends Tuple3Base {
	public default void negate() {
		setXDouble(-getXDouble());
		setYDouble(-getYDouble());
		setZDouble(-getZDouble());
	}
	
	public default void negateFloat() {
		setXFloat(-getXFloat());
		setYFloat(-getYFloat());
		setZFloat(-getZFloat());
	}
	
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
	
	public abstract void normalize();
	
	public default void normalizeFrom(Vector3Base v1) {
		normalizeFromFloat(v1);
	}
	
	public default void normalizeFromFloat(Vector3Base v1) {
		normalizeFrom(v1);
	}
	
	@TypeUseMarker
	public static Vector3Double parseVector(@TypeUseMarker String vectorString) {
		if(vectorString == null) {
			return null;
		}
		// Splits on single spaces and reads only the first three tokens: "1 2.5 -3" gives (1.0,
		// 2.5, -3.0). Fewer than three tokens throw ArrayIndexOutOfBoundsException, and a doubled
		// or leading space leaves an empty token that makes parseDouble throw
		// NumberFormatException.
		String[] components = vectorString.split(" ");
		Vector3Double vector = new Vector3Double();
		vector.x = Double.parseDouble(components[0].trim());
		vector.y = Double.parseDouble(components[1].trim());
		vector.z = Double.parseDouble(components[2].trim());
		return vector;
	}
}
