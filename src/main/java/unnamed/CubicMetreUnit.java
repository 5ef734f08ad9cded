package unnamed;

/**
 * Units of volume.
 */
public enum CubicMetreUnit implements Quantity, ListItem {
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

	/** The text shown for the unit in lists: its name. */
	@Override
	public String getText() {
		return name();
	}

	@Override
	public Category2 getCategory() {
		return Category2.VOLUME;
	}
}
