package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;

import java.util.List;

import org.jogamp.vecmath.Matrix4d;

/**
 * An element of the model that is shown in the item trees and the context menus: it has a name,
 * its reference properties, a placement matrix and bounds, and can be moved by a transform.
 */
public interface Category3 extends MenuProvider {

	String getName();

	/**
	 * @return the properties the element's placement refers to (a placement kept like {@link #createSnapshot()})
	 */
	PropertyStore getReferenceProperties();

	/**
	 * @return a copy of the current reference properties (the placement, kept under the class {@link Matrix4}),
	 *         to go back to later
	 */
	default PropertyStore createSnapshot() {
		PropertyStore snapshot = new PropertyStore();
		snapshot.put(Matrix4.class, getTransform());
		return snapshot;
	}

	/**
	 * @return the placement matrix of the element
	 */
	Matrix4 getTransform();

	void setTransform(Matrix4 transform);

	/**
	 * @return the placement of the element: the translation of its matrix (the origin when it has none)
	 */
	default Location getPlacement() {
		Location placement = new Location();
		Matrix4 matrix = getTransform();
		if (matrix != null) {
			placement.setCoordinates(matrix.m03, matrix.m13, matrix.m23);
		}
		return placement;
	}

	BoundingBox2 getBounds();

	List<Marker3> getMarkers();

	/**
	 * Places the element by the given transform, taken against the given reference properties: the placement
	 * becomes the reference's placement (the current one when it has none) times the transform. Nothing is
	 * placed unless {@code apply}.
	 */
	default void setTransform(Matrix4d transform, PropertyStore reference, boolean relative, boolean lastOperation,
			boolean apply) {
		if (!apply || transform == null) {
			return;
		}
		Object base = reference != null ? reference.get(Matrix4.class) : null;
		Matrix4Double placement = new Matrix4Double(base instanceof Matrix4 matrix ? matrix : getTransform());
		placement.mul(transform);
		setTransform(new Matrix4(placement));
	}

	/**
	 * Same as {@link #setTransform(Matrix4d, PropertyStore, boolean, boolean, boolean)}.
	 */
	default void applyTransform(Matrix4d transform, PropertyStore reference, boolean relative, boolean lastOperation,
			boolean apply) {
		setTransform(transform, reference, relative, lastOperation, apply);
	}

	/**
	 * Moves the element by the given transform, taken against the given reference properties.
	 */
	default void updateTransform(Matrix4d transform, PropertyStore reference, boolean lastOperation, boolean apply) {
		setTransform(transform, reference, true, lastOperation, apply);
	}
}
