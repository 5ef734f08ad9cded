package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries shown in the columns of a time table row.
 */
public class ColumnSource {
	/** Opaque counter read by the column trees; 0 in normal use. */
	private static int flag;

	private final List<Object> items = new ArrayList<>();

	public static int getFlag() {
		return flag;
	}

	public static void setFlag(int value) {
		flag = value;
	}

	/** The entries, in column order. */
	public List<Object> getItems() {
		return items;
	}
}
