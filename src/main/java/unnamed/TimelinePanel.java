package unnamed;

import java.util.Calendar;

/**
 * The chart of a timeline: where its view starts, its theme, what is selected in it.
 */
public interface TimelinePanel {

	/** Height of one unit of the chart, in pixels. */
	int pixelsPerUnit = MenuEntry.DEFAULT_ROW_HEIGHT;

	/**
	 * @return the time the view starts at
	 */
	Calendar getCalendar();

	Theme getTheme();

	Object getSelection();

	/**
	 * @return a copy of the time moved by the given number of units
	 */
	Calendar shift(Calendar time, TimeUnit2 unit, int count);
}
