package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;

/**
 * A drawing tool of the tool panel, started with its button: it asks for 2 picked points and computes
 * the segment between two picked points.
 */
public class LineTool extends AsyncStep {
	public LineTool(int priority, List<ButtonFactory> factories) {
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
		return new MutablePoint3d[] {new MutablePoint3d(point(0)), new MutablePoint3d(point(1))};
	}
}
