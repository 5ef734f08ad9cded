package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 2 picked points and computes
 * the move from the first picked point to the second.
 */
public class PanTool extends AsyncStep {
	public PanTool(int priority, List<ButtonFactory> factories) {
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
		return new Vector3Double(b.x - a.x, b.y - a.y, b.z - a.z);
	}
}
