package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GraphicsContext3D;

import com.jogamp.opengl.GL;

/**
 * The application log: one log4j logger ({@link #LOG}, also reachable as {@link #LOGGER} and
 * {@link #logger}), the file it is written to, and helpers that turn exceptions and durations into
 * log text.
 * <p>
 * Until {@link #createLog}, {@link #setFile}, {@link #withLevel}, {@link #setup} or {@link #init}
 * names a file, log4j's default configuration applies. Each of them adds a file appender to the
 * root logger, replacing the one added before, so every logger of the program writes to that file.
 */
public final class Log {

	/** A level between INFO and DEBUG for detailed information. */
	public static final Level DETAIL_LEVEL = Level.forName("DETAIL", 450);

	/** The level at which missing translations are reported (finer than DEBUG). */
	public static final Level MISSING_RESOURCE = Level.forName("MISSING_RESOURCE", 550);

	public static final Logger LOG = LogManager.getLogger(Log.class);
	public static final Logger LOGGER = LOG;
	public static final Logger logger = LOG;

	/** The folder of the current log file; null while no log file was created. */
	public static File logDirectory;

	/** Start time (milliseconds) of the phase that is being timed, see {@link #logTimer}. */
	public static long startTimer = createTimer();

	private static final String APPENDER_NAME = "application-file";
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %msg%n%throwable";
	private static final String SUFFIX = ".log";

	private static Path logFile;

	private Log() {
	}

	// ---------------------------------------------------------------- the log file

	/**
	 * Creates a new log file in {@code directory}, named after {@code name} and the current time,
	 * and sends the log there from {@code level} on.
	 *
	 * @return the log file, or null when it could not be created
	 */
	public static synchronized Path createLog(Path directory, String name, Level level) {
		try {
			Files.createDirectories(directory);
			String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
			String base = (name == null || name.isBlank()) ? "log" : name.trim();
			Path file = directory.resolve(base + "_" + stamp + SUFFIX);
			return attach(file, level) ? file : null;
		} catch (IOException | RuntimeException e) {
			System.err.println(format(e));
			return null;
		}
	}

	/** Sends the log to the given file (appending to it), keeping the current level. */
	public static synchronized void setFile(Path file) {
		try {
			Path parent = file.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			attach(file, getLevel());
		} catch (IOException | RuntimeException e) {
			System.err.println(format(e));
		}
	}

	/**
	 * Starts a new log file in the folder {@code directory} at the given level.
	 *
	 * @return the folder of the log
	 */
	public static Path withLevel(Path directory, Level level) {
		createLog(directory, null, level);
		return directory;
	}

	/** Logs into a new file in the given folder at DEBUG level (used by tools). */
	public static void setup(String directory) {
		createLog(Paths.get(directory == null ? "" : directory).toAbsolutePath(), null, Level.DEBUG);
	}

	/** Logs the named tool into a new file in the temporary folder at DEBUG level. */
	public static void init(String name) {
		createLog(Paths.get(System.getProperty("java.io.tmpdir")), name, Level.DEBUG);
	}

	/** The current log file, or null. */
	public static synchronized Path getFile() {
		return logFile;
	}

	/** The level of the root logger. */
	public static Level getLevel() {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		return context.getConfiguration().getRootLogger().getLevel();
	}

	/** Sets the level of the root logger and of the log file. */
	public static synchronized void setLevel(Level level) {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		LoggerConfig root = config.getRootLogger();
		Appender appender = config.getAppender(APPENDER_NAME);
		if (appender != null) {
			root.removeAppender(APPENDER_NAME);
			root.addAppender(appender, level, null);
		}
		root.setLevel(level);
		context.updateLoggers();
	}

	private static boolean attach(Path file, Level level) {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		PatternLayout layout = PatternLayout.newBuilder().withConfiguration(config).withPattern(PATTERN).build();
		FileAppender appender = FileAppender.newBuilder().setName(APPENDER_NAME).setLayout(layout)
				.setConfiguration(config).withFileName(file.toString()).withAppend(true).build();
		if (appender == null) {
			return false;
		}
		appender.start();
		LoggerConfig root = config.getRootLogger();
		Appender previous = config.getAppender(APPENDER_NAME);
		root.removeAppender(APPENDER_NAME);
		if (previous != null) {
			config.getAppenders().remove(APPENDER_NAME);
			previous.stop();
		}
		config.addAppender(appender);
		root.addAppender(appender, level, null);
		root.setLevel(level);
		context.updateLoggers();
		logFile = file;
		File parent = file.toAbsolutePath().getParent().toFile();
		logDirectory = parent;
		return true;
	}

	/**
	 * The newest {@code count} files of a folder, newest first; an empty array if there is none.
	 */
	public static File[] getNewestFiles(File directory, int count) {
		if (directory == null) {
			return new File[0];
		}
		File[] files = directory.listFiles(File::isFile);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
		return Arrays.copyOf(files, Math.min(Math.max(count, 0), files.length));
	}

	// ---------------------------------------------------------------- static logging shortcuts

	public static void error(String message, Object... params) {
		LOG.error(message, params);
	}

	public static void error(Throwable t, String message, Object... params) {
		LOG.error(LOG.getMessageFactory().newMessage(message, params), t);
	}

	public static void warn(String message, Object... params) {
		LOG.warn(message, params);
	}

	public static void warning(String message) {
		LOG.warn(message);
	}

	public static void info(String message, Object... params) {
		LOG.info(message, params);
	}

	public static void debug(String message, Object... params) {
		LOG.debug(message, params);
	}

	public static void trace(String message, Object... params) {
		LOG.trace(message, params);
	}

	/** Logs an information that a long operation gives on its progress. */
	public static void message(String message) {
		LOG.info(message);
	}

	/** Logs a message meant for the user, at WARN level. */
	public static void showMessage(String message, Object... params) {
		LOG.warn(message, params);
	}

	/** Prints a text to the standard error stream and logs it. */
	public static void print(String text) {
		System.err.println(text);
		LOG.error(text);
	}

	public static void logError(String message) {
		LOG.error(message);
	}

	public static void logError(Throwable t, String message) {
		LOG.error(message + System.lineSeparator() + format(t));
	}

	/** Logs a failure with its stack trace. */
	public static void report(Throwable t, String message) {
		LOG.error(message + System.lineSeparator() + format(t));
	}

	/** Logs what the OpenGL context and the Java3D canvas report about themselves. */
	public static void logContext(String title, GraphicsContext3D context, GL gl) {
		StringBuilder text = new StringBuilder(title == null ? "" : title);
		if (gl != null) {
			try {
				text.append(System.lineSeparator()).append(gl.glGetString(GL.GL_VENDOR));
				text.append(System.lineSeparator()).append(gl.glGetString(GL.GL_RENDERER));
				text.append(System.lineSeparator()).append(gl.glGetString(GL.GL_VERSION));
			} catch (RuntimeException e) {
				text.append(System.lineSeparator()).append(e);
			}
		}
		Canvas3D canvas = context == null ? null : context.getCanvas3D();
		if (canvas != null) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) canvas.queryProperties()).entrySet()) {
				text.append(System.lineSeparator()).append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		LOG.info(text.toString());
	}

	// ---------------------------------------------------------------- exceptions as text

	/** The stack trace of {@code t}, with its causes, as text. */
	public static String format(Throwable t) {
		if (t == null) {
			return String.valueOf((Object) null);
		}
		StringWriter out = new StringWriter();
		try (PrintWriter writer = new PrintWriter(out)) {
			t.printStackTrace(writer);
		}
		return out.toString();
	}

	/** The stack trace of {@code t} with {@code prefix} in front of each line. */
	public static String format(Throwable t, String prefix) {
		String p = prefix == null ? "" : prefix;
		StringBuilder text = new StringBuilder();
		for (String line : format(t).split("\\R")) {
			text.append(p).append(line).append(System.lineSeparator());
		}
		return text.toString();
	}

	public static String describe(Throwable t) {
		return format(t);
	}

	public static String describe(Throwable t, String prefix) {
		return format(t, prefix);
	}

	public static String stackTrace(Throwable t) {
		return format(t);
	}

	public static String stackTraceOf(Throwable t) {
		return format(t);
	}

	public static String getStackTrace(Throwable t) {
		return format(t);
	}

	public static String traceOf(Throwable t) {
		return format(t);
	}

	public static String formatStack(Throwable t) {
		return format(t);
	}

	public static String formatException(Throwable t) {
		return format(t);
	}

	public static String formatThrowable(Throwable t) {
		return format(t);
	}

	public static String formatError(Throwable t) {
		return format(t);
	}

	public static String toMessage(Throwable t) {
		return format(t);
	}

	public static String wrapException(Throwable t) {
		return format(t);
	}

	// ---------------------------------------------------------------- timing

	/** The current time in milliseconds, as the start of a timed phase. */
	public static long createTimer() {
		return System.currentTimeMillis();
	}

	public static long startTime() {
		return createTimer();
	}

	/** Logs {@code label} followed by the time elapsed since {@code start}. */
	public static void logTimer(String label, long start) {
		LOG.info(formatDuration(label, start));
	}

	/** The time elapsed since {@code start} (milliseconds), as text. */
	public static String elapsedSince(long start) {
		return formatDuration(System.currentTimeMillis() - start);
	}

	/** {@code label} followed by the time elapsed since {@code start}. */
	public static String formatDuration(String label, long start) {
		return (label == null ? "" : label) + " " + elapsedSince(start);
	}

	/** The time between two instants (milliseconds), as text. */
	public static String formatInterval(long from, long to) {
		return formatDuration(to - from);
	}

	/** A duration in milliseconds as text: milliseconds below a second, else seconds. */
	public static String formatDuration(long millis) {
		if (Math.abs(millis) < 1000L) {
			return millis + " ms";
		}
		return String.format(Locale.ROOT, "%.3f s", toSeconds(millis));
	}

	/** Milliseconds to seconds. */
	public static double toSeconds(long millis) {
		return millis / 1000.0;
	}
}
