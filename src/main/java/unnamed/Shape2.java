package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Shape} that keeps the groups it was built into: {@link #build} with {@code record} set adds the group
 * to {@link #getChildren(boolean)}. Shapes made from it (filtered) share its groups.
 */
public class Shape2 extends Shape {

	private final List<Item3> children;

	public Shape2(Document3 document, Frame2 frame, List<Point2> points) {
		super(document, frame, points);
		this.children = new ArrayList<>();
	}

	/** The shape of {@code source} made of {@code points} only; it shares the groups of the source. */
	public Shape2(Shape2 source, List<Point2> points) {
		super(source, points);
		this.children = source.children;
	}

	@Override
	public Item2 build(boolean update, AppContext context, Item3 group, boolean inverted, boolean record) {
		Item2 item = super.build(update, context, group, inverted, record);
		if (item != null && record && group != null && !children.contains(group)) {
			children.add(group);
		}
		return item;
	}

	/** The groups the shape was built into; with {@code recursive}, their sub-groups as well. */
	public List<Item3> getChildren(boolean recursive) {
		List<Item3> result = new ArrayList<>(children);
		if (recursive) {
			for (int i = 0; i < result.size(); i++) {
				result.get(i).forEachChild(child -> {
					if (!result.contains(child)) {
						result.add(child);
					}
				});
			}
		}
		return result;
	}
}
