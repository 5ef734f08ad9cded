package unnamed;

import geometry.MutablePoint3f;
import geometry.Vector3Float;

/**
 * A view that a keyframe moves to: it is given the keyframe's offset, scale and position, the
 * point of the screen they are taken from, and how long the move lasts.
 */
public interface ActionTarget extends MenuProvider {

	/**
	 * @param canvasWidth  the width of the canvas the keyframe was made on
	 * @param offset       the offset of the view
	 * @param scale        the scale of the view
	 * @param position     the position of the view
	 * @param originScreen the point of the screen the values are taken from
	 * @param duration     how long the move lasts, in milliseconds
	 * @param label        the text shown during the move
	 */
	void applyTransform(int canvasWidth, Vector3Float offset, double scale, Vector3Float position,
			MutablePoint3f originScreen, int duration, String label);
}
