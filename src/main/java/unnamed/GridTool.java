package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 3 picked points and computes
 * the plane of a grid through three picked points: its origin (the first point) and its unit normal.
 */
public class GridTool extends AsyncStep {
	public GridTool(int priority, List<ButtonFactory> factories) {
		super(priority, factories);
	}

	@Override
	protected List<ComponentSpec> createItems() {
		return new ArrayList<>(Arrays.asList(
				new ComponentSpec(PickState.class, TextItem.EMPTY, ""),
				new ComponentSpec(PickState.class, TextItem.EMPTY, ""),
				new ComponentSpec(PickState.class, TextItem.EMPTY, "")));
	}

	@Override
	public Messages getLabel() {
		return TextItem.EMPTY;
	}

	@Override
	public String getKey() {
		return "";
	}

	/** The point picked at step {@code index}. */
	private MutablePoint3d point(int index) {
		return ((PickState) history.get(index)).getElement();
	}

	@Override
	public Object compute() {
		MutablePoint3d o = point(0);
		Vector3Double u = new Vector3Double(point(1).x - o.x, point(1).y - o.y, point(1).z - o.z);
		Vector3Double v = new Vector3Double(point(2).x - o.x, point(2).y - o.y, point(2).z - o.z);
		Vector3Double normal = new Vector3Double();
		normal.cross(u, v);
		if (normal.lengthSquared() == 0) {
			return null;
		}
		normal.normalize();
		return new Object[] {new MutablePoint3d(o), normal};
	}
}
