package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 2 picked points and computes
 * the rectangle with two picked points as opposite corners: its lowest and highest corners.
 */
public class RectTool extends AsyncStep {
	public RectTool(int priority, List<ButtonFactory> factories) {
		super(priority, factories);
	}

	@Override
	protected List<ComponentSpec> createItems() {
		return new ArrayList<>(Arrays.asList(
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
		MutablePoint3d b = point(1);
		return new MutablePoint3d[] {
				new MutablePoint3d(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)),
				new MutablePoint3d(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z))};
	}
}
