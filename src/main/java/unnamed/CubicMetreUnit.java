package unnamed;

/**
 * Units of volume.
 */
public enum CubicMetreUnit implements Quantity {
	METRE3(1.0),
	/** Volumes relative to the pivot: plain numbers in the program's unit. */
	PIVOT(1.0);

	private final double factor;

	CubicMetreUnit(double factor) {
		this.factor = factor;
	}

	@Override
	public double getFactor() {
		return factor;
	}

	@Override
	public Category2 getCategory() {
		return Category2.VOLUME;
	}
}
