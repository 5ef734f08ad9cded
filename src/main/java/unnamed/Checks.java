package unnamed;

import java.io.File;
import java.util.Collection;

/**
 * Small tests shared by the point and file code.
 */
public final class Checks {

	private Checks() {
	}

	/** Whether the collection is null or has no element. */
	public static boolean isEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	/** Whether {@code bits} has a bit in common with {@code mask}. */
	public static boolean hasBits(long mask, long bits) {
		return (mask & bits) != 0L;
	}

	/** Whether the file is null or does not exist. */
	public static boolean isMissing(File file) {
		return file == null || !file.exists();
	}

	public static boolean isNull(Object value) {
		return value == null;
	}
}
