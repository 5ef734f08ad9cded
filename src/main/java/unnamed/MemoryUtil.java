package unnamed;

/**
 * Figures of the heap the program runs in.
 */
public final class MemoryUtil {

	private MemoryUtil() {
	}

	/**
	 * Bytes of the heap in use now.
	 */
	public static long getUsedBytes() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * Bytes the heap may grow to.
	 */
	public static long getMaxBytes() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * A byte count with its binary unit, such as 1.5 MiB.
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %ciB", bytes / (double) (1L << (10 * unit)), "KMGTPE".charAt(unit - 1));
	}

	/**
	 * Asks for a garbage collection; waiting lets finalisation run before it returns.
	 */
	public static void collect(boolean wait) {
		System.gc();
		if (wait) {
			System.runFinalization();
		}
	}

	/**
	 * Logs how long a step took since its start, with the heap in use now.
	 */
	public static void report(String step, long startMillis) {
		long elapsed = System.currentTimeMillis() - startMillis;
		Log.LOG.debug(step + " " + elapsed + " ms, " + formatBytes(getUsedBytes()));
	}
}
