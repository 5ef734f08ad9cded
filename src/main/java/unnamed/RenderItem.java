package unnamed;

import geometry.Matrix4Double;

import java.util.List;

/**
 * What a renderer draws in one pass: the filter selecting the tiles, the states of the clouds and
 * the index of the cloud whose transform carries the clouds into the image (-1 for none).
 */
public class RenderItem {

	private final Mapper filter;
	private final List<AppState> states;
	private final int index;

	public RenderItem(Mapper filter, List<AppState> states, int index) {
		this.filter = filter;
		this.states = states;
		this.index = index;
	}

	public List<AppState> getStates() {
		return states;
	}

	public Mapper getFilter() {
		return filter;
	}

	public int getIndex() {
		return index;
	}

	/** The transform of the indexed cloud; null (none) when the index names no cloud. */
	public Matrix4Double getTransform() {
		return index >= 0 && index < states.size() ? states.get(index).getTransform() : null;
	}
}
