package unnamed;

/**
 * Picks the unit a timeline is shown in from the largest unit of a time span: the chart shows no
 * unit finer than the second.
 */
public final class TimeRounder {

	private TimeRounder() {
	}

	public static TimeUnit2 round(TimeUnit2 unit) {
		if (unit == null || unit == TimeUnit2.MILLISECONDS) {
			return TimeUnit2.SECONDS;
		}
		return unit;
	}
}
