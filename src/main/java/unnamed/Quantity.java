package unnamed;

/**
 * A unit of some kind of quantity (length, area, volume, angle, time): the amount of the kind's
 * base unit (metre, square metre, cubic metre, radian, second) in one of this unit.
 */
public interface Quantity {
	/** The amount of the base unit in one of this unit. */
	double getFactor();

	/** The kind of quantity this unit measures. */
	Category2 getCategory();

	String name();
}
