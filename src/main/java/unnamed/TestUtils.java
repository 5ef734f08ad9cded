package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * The detection of an element in the scene: the user picks its corners (as many as the element has,
 * three at least), and the picked points become the element's fitted vertices.
 */
public class TestUtils extends AsyncStep {

	private final Layer layer;

	public TestUtils(Layer layer) {
		this.layer = layer;
	}

	public Layer getLayer() {
		return layer;
	}

	/** Makes the step ready to take the picks of a new detection. */
	public void initialize() {
		reset();
	}

	/** One pick a corner of the element. */
	@Override
	protected List<ComponentSpec> createItems() {
		int count = layer != null ? Math.max(3, layer.getCorners().size()) : 3;
		List<ComponentSpec> items = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			items.add(new ComponentSpec(PickState.class, getLabel(), null));
		}
		return items;
	}

	@Override
	public Messages getLabel() {
		return new Messages(getKey());
	}

	@Override
	public String getKey() {
		return getClass().getSimpleName();
	}

	@Override
	protected boolean needsMouseListener() {
		return true;
	}

	@Override
	protected boolean onDrag(PickState pick) {
		return add(pick);
	}

	/** Takes the picked points as the vertices of the element; the element, or null when nothing was picked. */
	@Override
	public Object compute() {
		if (layer == null) {
			return null;
		}
		List<MutablePoint3f> points = new ArrayList<>();
		for (Behavior behavior : getHistory()) {
			MutablePoint3d p = behavior.getElement();
			if (p != null) {
				points.add(new MutablePoint3f(p));
			}
		}
		if (points.size() < 3) {
			return null;
		}
		layer.polygonPoints = points;
		layer.polygonFrame = null;
		layer.selectionValid = true;
		layer.lastMode = layer.activeMode;
		layer.updateGeometry();
		layer.setDirty(true);
		return layer;
	}
}
