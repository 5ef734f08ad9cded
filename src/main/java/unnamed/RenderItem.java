package unnamed;

import geometry.Matrix4Double;

import java.util.List;

/**
 * What a renderer draws in one pass: the states of the clouds, the filter selecting their tiles
 * and the transform from the clouds to the image.
 */
public class RenderItem {

	private final List<AppState> states;
	private final Mapper filter;
	private final Matrix4Double transform;

	public RenderItem(List<AppState> states, Mapper filter, Matrix4Double transform) {
		this.states = states;
		this.filter = filter;
		this.transform = transform;
	}

	public List<AppState> getStates() {
		return states;
	}

	public Mapper getFilter() {
		return filter;
	}

	public Matrix4Double getTransform() {
		return transform;
	}
}
