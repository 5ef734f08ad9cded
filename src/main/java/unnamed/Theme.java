package unnamed;

/**
 * How the time line of a schedule is shown: the time unit of its columns, the unit it is scrolled
 * and rounded by, the number of units in view and the height of its rows.
 */
public class Theme {

	/** The time unit of one column of the time line. */
	public TimeUnit2 scale = TimeUnit2.HOURS;
	/** The unit the view is moved and rounded by. */
	public TimeUnit2 unit = TimeUnit2.HOURS;
	/** The number of units in view. */
	public int visibleUnits = 24;
	/** The height of a row, in pixels. */
	public int height = DateMath.rowHeight;
}
