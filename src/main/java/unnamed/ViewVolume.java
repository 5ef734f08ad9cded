package unnamed;

import java.util.List;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * A view volume (a camera frustum): an ImplicitFunction named in view terms. Its view matrix is
 * the region's transform, its pick point the region's origin, its children the region's markers.
 */
public interface ViewVolume extends ImplicitFunction {

	boolean containsPoint(double x, double y, double z);

	double distanceTo(double x, double y, double z);

	Matrix4 getViewMatrix();

	void setViewMatrix(Matrix4 m);

	boolean pick(float x, float y, float z, boolean noDepth);

	MutablePoint3f getPickPoint();

	Matrix4 pickRay(Matrix4Double inverseTransform, PropertyStore conformer, boolean transform, boolean direction,
			boolean extend);

	Matrix4 pickRay(Matrix4Double inverseTransform, PropertyStore conformer, boolean transform, boolean extend);

	/** The box the volume is clipped to. */
	BoundingBox2 getClipGeometry();

	/** The box around the volume. */
	BoundingBox2 getFrustumGeometry();

	/** The segment from the volume's eye to the point. */
	List<MutablePoint3d> getSegment(MutablePoint3d to);

	boolean intersects(BoundingBox2 box);

	void setChild(int index, Marker3 child);

	Marker3 getChild(int index);

	Marker3 getChildAt(int index);

	int getParentCount();

	boolean isLeaf();

	boolean isSelected(int row);

	@Override
	default boolean contains(double x, double y, double z) {
		return containsPoint(x, y, z);
	}

	@Override
	default double distance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}

	@Override
	default Matrix4 getTransform() {
		return getViewMatrix();
	}

	@Override
	default void setTransform(Matrix4 m) {
		setViewMatrix(m);
	}

	@Override
	default Matrix4 buildTransform(Matrix4Double origin, PropertyStore properties, boolean compiled, boolean identity,
			boolean temporary) {
		return pickRay(origin, properties, compiled, identity, temporary);
	}

	@Override
	default Matrix4 buildTransform(Matrix4Double m, PropertyStore properties, boolean old, boolean clone) {
		return pickRay(m, properties, old, clone);
	}

	@Override
	default boolean intersects(float x, float y, float z, boolean relative) {
		return pick(x, y, z, relative);
	}

	default MutablePoint3f getOrigin() {
		return getPickPoint();
	}

	@Override
	default Marker3 getMarker(int index) {
		return getChild(index);
	}

	@Override
	default Marker3 getMarkerAt(int index) {
		return getChildAt(index);
	}

	@Override
	default void setMarker(int index, Marker3 marker) {
		setChild(index, marker);
	}

	@Override
	default boolean hasMarker(int index) {
		return isSelected(index);
	}

	@Override
	default int getFlags() {
		return getParentCount();
	}

	@Override
	default boolean isEmpty() {
		return isLeaf();
	}

	@Override
	default boolean mayIntersect(BoundingBox2 box) {
		return intersects(box);
	}
}
