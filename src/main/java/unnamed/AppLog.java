package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The application log under another name: the same logger and helpers as {@link Log}.
 */
public final class AppLog {

	public static final Logger LOG = Log.LOG;
	public static final Logger LOGGER = Log.LOG;
	public static final Logger logger = Log.LOG;

	private AppLog() {
	}

	public static String stackTrace(Throwable t) {
		return Log.format(t);
	}

	public static String stackTraceOf(Throwable t) {
		return Log.format(t);
	}
}
