package unnamed;

/**
 * Units of angle.
 */
public enum RadialPivot implements Quantity, ListItem {
	RADIAN(1.0),
	DEGREE(Math.PI / 180.0);

	private final double factor;

	RadialPivot(double factor) {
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
		return Category2.ANGLE;
	}

	/** The unit angles are entered in. */
	public static RadialPivot getDefault() {
		return RADIAN;
	}
}
