package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The program's logger ({@link Log#LOG}) under the names some classes reach it by, and the
 * helpers that turn exceptions into log text.
 */
public final class LogUtil {

	public static final Logger LOG = Log.LOG;
	public static final Logger logger = Log.LOG;

	private LogUtil() {
	}

	/** The exception's class and message. */
	public static String describe(Throwable t) {
		return Log.describe(t);
	}

	/** The exception's stack trace. */
	public static String stackTraceOf(Throwable t) {
		return Log.stackTraceOf(t);
	}
}
