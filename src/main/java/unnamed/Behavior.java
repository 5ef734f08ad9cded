package unnamed;

import geometry.MutablePoint3d;

/**
 * An input that a tool takes from the selection or from a pick (a picked point, picked view bounds...):
 * a tool keeps the inputs it was given in its history.
 */
public interface Behavior {

	/** The view bounds of the input, or null. */
	ViewBounds getTarget();

	/** The point of the input, or null. */
	Point2 getNode();

	/** The point of the input as a 3D point, or null. */
	MutablePoint3d getElement();
}
