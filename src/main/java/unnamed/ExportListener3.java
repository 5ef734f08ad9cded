package unnamed;

/**
 * Receives the progress and the messages of a rendering job.
 */
public interface ExportListener3 {

	/** The progress in percent (negative while unknown) with a message. */
	void accept(Float progress, String message);

	void info(String message);

	void warning(String message);

	void error(String message);

	/** An error with its cause. */
	default void reportError(String message, Throwable cause) {
		error(message + (cause != null ? "\n" + Log.stackTrace(cause) : ""));
	}

	default void reportException(Exception exception) {
		error(Log.stackTrace(exception));
	}
}
