package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 3 picked points and computes
 * the circle through three picked points: its centre and radius (null when the points are on a line).
 */
public class ArcTool extends AsyncStep {
	public ArcTool(int priority, List<ButtonFactory> factories) {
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
		MutablePoint3d a = point(0);
		Vector3Double ab = new Vector3Double(point(1).x - a.x, point(1).y - a.y, point(1).z - a.z);
		Vector3Double ac = new Vector3Double(point(2).x - a.x, point(2).y - a.y, point(2).z - a.z);
		Vector3Double n = new Vector3Double();
		n.cross(ab, ac);
		double n2 = n.lengthSquared();
		if (n2 == 0) {
			return null;
		}
		Vector3Double t1 = new Vector3Double();
		t1.cross(n, ab);
		t1.scale(ac.lengthSquared());
		Vector3Double t2 = new Vector3Double();
		t2.cross(ac, n);
		t2.scale(ab.lengthSquared());
		Vector3Double offset = new Vector3Double(t1);
		offset.add(t2);
		offset.scale(1.0 / (2.0 * n2));
		MutablePoint3d center = new MutablePoint3d(a.x + offset.x, a.y + offset.y, a.z + offset.z);
		return new Object[] {center, offset.length()};
	}
}
