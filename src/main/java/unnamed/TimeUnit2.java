package unnamed;

/**
 * Units of the durations shown in the editors, from the millisecond to the day.
 */
public enum TimeUnit2 implements Quantity {
	MILLISECONDS(1L),
	SECONDS(1000L),
	MINUTES(60L * 1000L),
	HOURS(60L * 60L * 1000L),
	DAY(24L * 60L * 60L * 1000L);

	private final long millis;

	TimeUnit2(long millis) {
		this.millis = millis;
	}

	/**
	 * @return the length of one unit in milliseconds
	 */
	public long getMillis() {
		return millis;
	}

	/**
	 * @return the length of one unit in seconds, the base unit of the time measures
	 */
	@Override
	public double getFactor() {
		return millis / 1000.0;
	}

	@Override
	public Category2 getCategory() {
		return Category2.TIME;
	}

	/**
	 * @return the given number of units in milliseconds
	 */
	public static double scale(double value, TimeUnit2 unit) {
		return value * unit.millis;
	}
}
