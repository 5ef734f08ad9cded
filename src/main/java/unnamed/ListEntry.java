package unnamed;

import java.util.Date;

/**
 * An entry of the list of a {@link Host2}: a name, the date it was made and the data it holds.
 */
public class ListEntry {
	private final String name;
	private final Date date;
	private final Object data;

	public ListEntry(String name, Date date, Object data) {
		this.name = name;
		this.date = date;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return name;
	}
}
