package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The application log under another name: the same logger and helpers as {@link Log}.
 */
public final class Logging {

	public static final Logger LOG = Log.LOG;

	private Logging() {
	}

	public static String describe(Throwable t) {
		return Log.format(t);
	}

	public static String getStackTrace(Throwable t) {
		return Log.format(t);
	}
}
