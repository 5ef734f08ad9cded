package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The application log under another name: the same logger as {@link Log}.
 */
public final class Logs {

	public static final Logger LOG = Log.LOG;

	private Logs() {
	}
}
