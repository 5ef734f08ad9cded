package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Float;

/**
 * An input step that takes two picked points; its result is the vector between them.
 */
public class VectorStep extends SelectionNode {

	private MutablePoint3d point(int i) {
		return i < history.size() ? history.get(i).getElement() : null;
	}

	@Override
	public Object compute() {
		MutablePoint3d first = point(0);
		MutablePoint3d second = point(1);
		if (first == null || second == null) {
			return null;
		}
		return new Vector3Float((float) (second.x - first.x), (float) (second.y - first.y), (float) (second.z - first.z));
	}
}
