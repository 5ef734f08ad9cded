package unnamed;

/**
 * Units of area.
 */
public enum SquareMetreUnit implements Quantity, ListItem {
	METRE2(1.0),
	/** Areas relative to the pivot: plain numbers in the program's unit. */
	PIVOT(1.0);

	private final double factor;

	SquareMetreUnit(double factor) {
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
		return Category2.SURFACE;
	}
}
