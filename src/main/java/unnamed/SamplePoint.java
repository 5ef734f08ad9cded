package unnamed;

/**
 * A tile picked by a mapper, with its importance (the fraction of the range it scored) and its
 * weight.
 */
public class SamplePoint {

	final SpatialTile tile;
	final double fraction;
	final double weight;
	private AppState state;

	public SamplePoint(SpatialTile tile, double fraction, double weight) {
		this.tile = tile;
		this.fraction = fraction;
		this.weight = weight;
	}

	public SpatialTile getTile() {
		return tile;
	}

	/** Remembers the state whose tile this is. */
	public void attachTo(AppState state) {
		this.state = state;
	}

	public AppState getState() {
		return state;
	}
}
