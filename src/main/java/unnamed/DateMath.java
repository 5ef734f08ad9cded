package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The geometry of the time line of a schedule: the size of its rows and columns, and where a time
 * is drawn. It also holds the itineraries laid out on the time line.
 */
public class DateMath {

	/** The height of a row of the time line, in pixels. */
	public static int rowHeight = 24;
	/** The width of one time unit (a column) of the time line, in pixels. */
	public static int unitWidth = 40;

	/** The itineraries laid out on the time line. */
	public final Itineraries itineraryList = new Itineraries();

	/** A list of itineraries. */
	public static final class Itineraries {
		public final List<Itinerary> items = new ArrayList<>();
	}

	/**
	 * The x of {@code time} on a time line that starts at {@code viewStart}, has columns of one
	 * {@code unit} and is scrolled by {@code scrollX} pixels; 0 for a missing time.
	 */
	public static double toPixels(Calendar time, Calendar viewStart, TimeUnit2 unit, int scrollX) {
		if (time == null || viewStart == null || unit == null) {
			return 0.0;
		}
		double units = (double) (time.getTimeInMillis() - viewStart.getTimeInMillis()) / unit.getMillis();
		return units * unitWidth - scrollX;
	}
}
