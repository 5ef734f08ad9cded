package unnamed;

/**
 * Reports errors that interrupt an interface action: they are written to the log.
 */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	public static void report(Throwable error, String message) {
		Log.LOG.error(message, error);
	}
}
