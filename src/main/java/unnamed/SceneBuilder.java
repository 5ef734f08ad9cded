package unnamed;

import java.nio.file.Path;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The transform an imported file is placed with.
 */
public final class SceneBuilder {

	private SceneBuilder() {
	}

	/**
	 * The transform of the file imported with the format under the item: scaled by the factor of the
	 * file's unit to metres, rotated by the angles, moved to the position, in the coordinates of the
	 * target item, as the transform dialog builds its frame.
	 *
	 * @param format the format of the file
	 * @param file the file
	 * @param target the item the file goes under, or null
	 * @param unitFactor the length of the file's unit in metres
	 * @param context the path of the document imported into
	 * @param position the position the file is placed at, or null
	 * @param angles the rotation angles in degrees (the dialog's offset fields), or null
	 */
	public static Matrix4Double build(Options4 format, Path file, Item target, double unitFactor, PathKey context,
			Vector3Double position, Vector3Double angles) {
		double factor = unitFactor > 0 && (format == null || format.isFolder()) ? unitFactor : 1;
		return CoordinateSystemUtil.buildCoordinateFrame(false, new MutablePoint3d(),
				position == null ? new Vector3Double() : new Vector3Double(position),
				angles == null ? new Vector3Double() : new Vector3Double(angles),
				new Vector3Double(factor, factor, factor), context, target, null);
	}
}
