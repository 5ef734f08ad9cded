package unnamed;

import org.apache.logging.log4j.Logger;

/**
 * The application log under another name: the same logger as {@link Log}.
 */
public final class Trace {

	public static final Logger INSTANCE = Log.LOG;

	private Trace() {
	}
}
