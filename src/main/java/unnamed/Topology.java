package unnamed;

import java.util.List;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

/**
 * The points of a path or an outline that handles edit: read by name (in a frame), moved one at a
 * time, and the direction of the path at a point.
 */
public interface Topology {

	/** The points named {@code id}, moved by {@code transform} when it isn't null. */
	List<MutablePoint3f> getPoints(String id, Matrix4 transform);

	/** The direction named {@code id} of the path at the point {@code index}, put in {@code result} when it isn't null. */
	Vector3Double getDirection(String id, int index, Vector3Double result);

	/** Moves the point {@code index} to {@code point}. */
	void set(int index, MutablePoint3d point);
}
