package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.Level;

/**
 * Switches for developers: debug mode (off in a normal run), verbose and quiet logging (taken from
 * the log level by {@link #update()}), timing of slow loads, and hooks that mark places worth a
 * breakpoint.
 */
public final class DebugFlags {

	/** Whether slow tile loads are timed and reported. */
	public static boolean profiling;

	private static boolean enabled;
	private static boolean active;
	private static boolean verbose;
	private static boolean quiet;

	private DebugFlags() {
	}

	/** Whether debug mode is on (a developer run). */
	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDebug() {
		return enabled;
	}

	/** Turns debug mode on. */
	public static void enable() {
		enabled = true;
		Log.LOG.debug(where());
	}

	/** Whether a debug session drives the program (tools that start outside programs stay off). */
	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean value) {
		active = value;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static boolean isQuiet() {
		return quiet;
	}

	/** Takes verbose (DEBUG or finer) and quiet (WARN or coarser) from the current log level. */
	public static void update() {
		Level level = Log.getLevel();
		verbose = level.isLessSpecificThan(Level.DEBUG);
		quiet = level.isMoreSpecificThan(Level.WARN);
	}

	/** Marks a place where an unexpected value was met. */
	public static void report() {
		if (enabled) {
			Log.LOG.warn(where());
		}
	}

	/** Marks a place that a developer wants to stop at. */
	public static void trigger() {
		if (enabled) {
			Log.LOG.debug(where());
		}
	}

	/** Marks that a search reached its line limit. */
	public static void lineLimitReached() {
		if (enabled) {
			Log.LOG.debug(where());
		}
	}

	/** The host name, the operating system and the Java version. */
	public static String getHostInfo() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			host = "";
		}
		return host + " " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
				+ System.getProperty("os.arch") + " " + System.getProperty("java.version");
	}

	private static String where() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 2 ? stack[2].toString() : "";
	}
}
