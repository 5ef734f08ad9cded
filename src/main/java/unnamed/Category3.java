package unnamed;

import geometry.Matrix4;

import java.util.List;

import org.jogamp.vecmath.Matrix4d;

/**
 * An element of the model that is shown in the item trees and the context menus: it has a name,
 * its reference properties, a placement matrix and bounds, and can be moved by a transform.
 */
public interface Category3 extends MenuProvider {

	String getName();

	/**
	 * @return the properties the element's placement refers to
	 */
	PropertyStore getProperties();

	/**
	 * @return a copy of the current reference properties, to go back to later
	 */
	PropertyStore createSnapshot();

	Matrix4 getMatrix();

	/**
	 * @return the placement of the element: the translation of its matrix (the origin when it has none)
	 */
	default Location getPlacement() {
		Location placement = new Location();
		Matrix4 matrix = getMatrix();
		if (matrix != null) {
			placement.setCoordinates(matrix.m03, matrix.m13, matrix.m23);
		}
		return placement;
	}

	BoundingBox2 getBounds();

	List<Marker3> getMarkers();

	/**
	 * Places the element by the given transform, taken against the given reference properties.
	 */
	void setTransform(Matrix4d transform, PropertyStore reference, boolean relative, boolean lastOperation, boolean apply);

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
	void updateTransform(Matrix4d transform, PropertyStore reference, boolean lastOperation, boolean apply);
}
