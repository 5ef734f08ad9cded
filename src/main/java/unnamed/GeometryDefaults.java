package unnamed;

import geometry.Vector3Double;

/**
 * Default values of the geometry editors.
 */
public final class GeometryDefaults {
	private GeometryDefaults() {
	}

	/** The default scale: 1 on every axis (a new vector at each call). */
	public static Vector3Double getScale() {
		return new Vector3Double(1.0, 1.0, 1.0);
	}
}
