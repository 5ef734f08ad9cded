package unnamed;

import java.util.Calendar;

/**
 * A timed entry of a shot: a text (the script to run) with its start and end times. It is shown
 * on a row of the time table, where its context menu opens like a key's.
 */
public class TimeEntry implements CameraEntry {
	private String text = "";
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();
	private int rowIndex;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The label shown for the entry: its text. */
	public String getLabel() {
		return text;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	/** The time from the start to the end, in milliseconds. */
	public long getDuration() {
		return end.getTimeInMillis() - start.getTimeInMillis();
	}

	@Override
	public double getTimestamp() {
		return start.getTimeInMillis();
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public Calendar getDate() {
		return start;
	}
}
