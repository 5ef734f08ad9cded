package unnamed;

/**
 * Picks the scale a detail chart is drawn at from the largest unit of a duration: the chart
 * shows no unit finer than the second.
 */
public final class DurationUnits {

	private DurationUnits() {
	}

	public static TimeUnit2 convert(TimeUnit2 unit) {
		if (unit == null || unit == TimeUnit2.MILLISECONDS) {
			return TimeUnit2.SECONDS;
		}
		return unit;
	}
}
