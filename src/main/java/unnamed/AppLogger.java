package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The application log under another name: the same logger and helpers as {@link Log}.
 */
public final class AppLogger {

	public static final Logger LOG = Log.LOG;

	private AppLogger() {
	}

	public static String describe(Throwable t) {
		return Log.format(t);
	}
}
