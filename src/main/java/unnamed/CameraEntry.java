package unnamed;

import java.util.Calendar;

/**
 * An entry of a camera shot's time line: a key or a row, placed at a time and shown on a row of the time
 * table.
 */
public interface CameraEntry extends MenuProvider {
	/** The time of the entry, in milliseconds. */
	double getTimestamp();

	/** The vertical position of the entry's row in the time table, in pixels. */
	int getRowIndex();

	/** The date of the entry. */
	Calendar getDate();

	/** Opaque switches read by the time table actions; unset (null) in normal use. */
	static String[] getOptions() {
		return Switches.values;
	}

	/** Sets the switches returned by {@link #getOptions()}. */
	static void setOptions(String[] values) {
		Switches.values = values;
	}

	/** Holder of the switches. */
	final class Switches {
		private static String[] values;

		private Switches() {
		}
	}
}
