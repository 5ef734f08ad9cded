/*
 * Field-only holder pairing a MutablePoint2i with a MutablePoint3d. Both fields start null and are
 * package-visible.
 */
package app.stitch;

import geometry.MutablePoint2i;
import geometry.MutablePoint3d;

public class ShapeHolder {
	MutablePoint2i point;
	MutablePoint3d transform;
}
