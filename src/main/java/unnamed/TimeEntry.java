package unnamed;

import java.util.Calendar;

/**
 * A timed entry of a shot: a text (the script to run) with its start and end times.
 */
public class TimeEntry {
	private String text = "";
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}
}
