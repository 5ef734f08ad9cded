package unnamed;

import java.nio.file.Path;

import geometry.Matrix4Double;

/**
 * The transform an imported file is placed with.
 */
public final class SceneBuilder {

	private SceneBuilder() {
	}

	/**
	 * The transform of the file imported with the format under the item: a scaling by the factor
	 * of the file's unit to metres.
	 *
	 * @param format the format of the file
	 * @param file the file
	 * @param target the item the file goes under, or null
	 * @param unitFactor the length of the file's unit in metres
	 * @param context the path of the document imported into
	 */
	public static Matrix4Double build(Options4 format, Path file, Item target, double unitFactor, PathKey context) {
		Matrix4Double transform = new Matrix4Double();
		transform.setIdentity();
		if (unitFactor > 0 && unitFactor != 1) {
			transform.setScale(unitFactor);
		}
		return transform;
	}
}
