package unnamed;

import geometry.Ray3d;
import geometry.Vector3Base;

/**
 * Directions between the coordinates of a document and those of the selected coordinate system.
 */
public final class NamedPlane {
	private NamedPlane() {
	}

	/**
	 * The direction, given in the document's coordinates, in those of the selection (see
	 * PathKey for the contexts).
	 */
	public static Ray3d transformVector(Vector3Base v, Object document, Object selection) {
		return PathKey.resolve(v, document, selection);
	}
}
