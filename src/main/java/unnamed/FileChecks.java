package unnamed;

import app.image.Holder;

/**
 * Checks of the files that entries of an archive are read from. Whether the reading of the
 * entries' data is available is a shared flag: a static field with its getter and setter.
 */
public final class FileChecks {

	private static boolean available = true;

	private FileChecks() {
	}

	/** Whether the source holds valid data. */
	public static boolean exists(Holder<?> source) {
		return Holder.isValid(source);
	}

	public static boolean isAvailable() {
		return available;
	}

	public static void setAvailable(boolean value) {
		available = value;
	}
}
