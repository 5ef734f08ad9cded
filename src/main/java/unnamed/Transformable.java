package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;

/**
 * A drawing element placed by a transform (its shape matrix), that can be moved and turned, and
 * whose fills and strokes are markers.
 */
public interface Transformable {

	/** The transform of the element, or null when it has none. */
	Matrix4 getShape();

	void setShape(Matrix4 shape);

	/** The attributes of the element as text. */
	String attributesString();

	/** Moves the element by {@code x}, {@code y} and turns it by {@code radians}; true when it changed. */
	boolean transform(float x, float y, float radians, boolean direction);

	/** Same as {@link #transform(float, float, float, boolean)}. */
	default boolean transform(double x, double y, double radians, boolean direction) {
		return transform((float) x, (float) y, (float) radians, direction);
	}

	/** The extent of the element. */
	MutablePoint3f getBounds();

	/** Creates the transform of the element under {@code parent}. */
	Matrix4 create(Matrix4Double parent, PropertyStore settings, boolean detach, boolean detach2, boolean detach3);

	/** Creates the transform of the element under {@code parent}. */
	Matrix4 create(Matrix4Double parent, PropertyStore settings, boolean detach, boolean animate);

	Marker3 getFill(int i);

	Marker3 getStroke(int i);

	int getCount();

	int getIndex();

	/** Whether the element is shown. */
	boolean isVisible();

	/** Whether the paint at {@code depth} is used. */
	boolean isEnabled(int depth);

	/** The number of paint levels of the element. */
	int getDepth();

	/** Sets the paint used at {@code depth}. */
	void setPaint(int depth, Marker3 paint);

	/** The transform that maps the element's points to the drawing (its shape). */
	default Matrix4 getTransform() {
		return getShape();
	}

	/** The inverse of {@link #getTransform()}, or null when the element has no transform. */
	default Matrix4 getInverseTransform() {
		Matrix4 shape = getShape();
		if (shape == null) {
			return null;
		}
		Matrix4 inverse = new Matrix4(shape);
		inverse.invert();
		return inverse;
	}
}
