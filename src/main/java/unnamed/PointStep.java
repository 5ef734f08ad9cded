package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * An input step that takes picked points; its result is the direction from the first point to the
 * second (or the position of the only point as a vector).
 */
public class PointStep extends SelectionNode {

	/** The position of the i-th point taken, or null. */
	public MutablePoint3d getPoint(int i) {
		if (i < 0 || i >= history.size()) {
			return null;
		}
		MutablePoint3d p = history.get(i).getElement();
		return p != null ? new MutablePoint3d(p) : null;
	}

	@Override
	public Object compute() {
		MutablePoint3d first = getPoint(0);
		if (first == null) {
			return null;
		}
		MutablePoint3d second = getPoint(1);
		if (second == null) {
			return new Vector3Double(first);
		}
		Vector3Double direction = new Vector3Double();
		direction.sub(second, first);
		return direction;
	}
}
