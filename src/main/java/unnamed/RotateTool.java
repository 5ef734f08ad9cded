package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 3 picked points and computes
 * the angle (in radians) of the turn around the first picked point that takes the second onto the direction of the third.
 */
public class RotateTool extends AsyncStep {
	public RotateTool(int priority, List<ButtonFactory> factories) {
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
		MutablePoint3d c = point(0);
		Vector3Double from = new Vector3Double(point(1).x - c.x, point(1).y - c.y, point(1).z - c.z);
		Vector3Double to = new Vector3Double(point(2).x - c.x, point(2).y - c.y, point(2).z - c.z);
		if (from.lengthSquared() == 0 || to.lengthSquared() == 0) {
			return null;
		}
		return from.angle(to);
	}
}
