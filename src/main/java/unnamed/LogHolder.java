package unnamed;

/**
 * A plain text sink that writes into the application log ({@link Log}) at INFO level.
 */
public final class LogHolder {

	public static final LogHolder logger = new LogHolder();
	public static final LogHolder instance = logger;

	private LogHolder() {
	}

	public void log(String message) {
		Log.LOG.info(message);
	}

	public void info(String message) {
		Log.LOG.info(message);
	}
}
