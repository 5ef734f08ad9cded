package unnamed;

import geometry.MutablePoint3d;

/**
 * The result of a pick on an item: the item and the point picked on it.
 */
public class PickResult {

	private final Item2 item;
	private final MutablePoint3d point;

	public PickResult(Item2 item, MutablePoint3d point) {
		this.item = item;
		this.point = point;
	}

	public Item2 getItem() {
		return item;
	}

	/** The point picked, in the document. */
	public MutablePoint3d getShape() {
		return point;
	}
}
