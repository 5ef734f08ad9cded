package unnamed;

import java.awt.Component;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;

/**
 * The log and progress of one job: messages (grouped by severity in a {@link GroupedLog}), a
 * progress in percent, a title, and the time the job started. As a {@link BiConsumer} it takes a
 * progress and a message at once.
 */
public interface Log2 extends BiConsumer<Float, String>, Reporter {

	void logMessage(String message);

	/** Logs a message under a tag (a severity label). */
	void logTagged(String tag, String message);

	void setVerbosity(int verbosity);

	int getLevel();

	ItemTemplate getHandler();

	String getName();

	void logLine(String message);

	List<String> getHistory();

	void setPrefix(String prefix);

	void setTags(String[] tags);

	void setTitle(String title);

	void setOptions(String[] options);

	/** A view of the log. */
	Component createComponent(ViewMode2 mode);

	AbstractButton createButton();

	void printSummary();

	/** Sets the progress in percent; false when the job was cancelled. */
	boolean setProgress(Float value);

	float getProgress();

	GroupedLog getBackend();

	void flush();

	/** Takes the current time as the start of the job. */
	void markStart();

	long getStartTime();

	long getElapsedTime();

	ProgressPanel getContext();

	// ---------------------------------------------------------------- shared behaviour

	/** Starts again: the start time is now and the progress is 0. */
	default void reset() {
		markStart();
		setProgress(Float.valueOf(0f));
	}

	default void logError(String message) {
		logTagged(LogLevel2.ERROR.getLabel(), message);
	}

	default void logWarning(String message) {
		logTagged(LogLevel2.WARN.getLabel(), message);
	}

	default void logInfo(String message) {
		logTagged(LogLevel2.INFO.getLabel(), message);
	}

	default void logDebug(String message) {
		Log.LOG.debug(message);
	}

	default String getLabel() {
		return getName();
	}

	/** A progress (when not null) and a message (when not empty). */
	@Override
	default void accept(Float progress, String message) {
		if (progress != null) {
			setProgress(progress);
		}
		if (message != null && !message.isEmpty()) {
			logMessage(message);
		}
	}

	default void error(String message) {
		logError(message);
	}

	/** Logs the message as an error of the job, caused by the exception (whose stack trace goes to the program's log). */
	default void reportError(String message, Exception cause) {
		logError(message);
		if (cause != null) {
			Log.LOG.debug(Log.stackTraceOf(cause));
		}
	}

	/** Logs the exception as an error of the job; its stack trace goes to the program's log. */
	default void reportException(Exception exception) {
		logError(Log.describe(exception));
		Log.LOG.debug(Log.stackTraceOf(exception));
	}

	default void warn(String message) {
		logWarning(message);
	}

	default void info(String message) {
		logInfo(message);
	}

	default void log(String tag, String message) {
		logTagged(tag, message);
	}

	default void log(String message) {
		logMessage(message);
	}

	/** Tells what the job is doing now. */
	default void setStatus(String message) {
		logMessage(message);
	}

	default void status(String message) {
		setStatus(message);
	}

	default void setMessage(String message) {
		logMessage(message);
	}

	default void addMessage(String message) {
		logMessage(message);
	}

	default void append(String message) {
		logMessage(message);
	}

	/** Sets the progress in whole percent. */
	default void setProgressValue(int percent) {
		setProgress(Float.valueOf(percent));
	}

	default void reportProgress(float progress) {
		setProgress(Float.valueOf(progress));
	}

	default void setHeading(String title) {
		setTitle(title);
	}

	default String getSummary() {
		return getLabel();
	}

	default ItemTemplate getHandle() {
		return getHandler();
	}

	/** Prepares the log for a new run of the job. */
	default void prepare() {
		reset();
	}

	/** The job starts now. */
	default void start() {
		markStart();
	}

	/** The job is finished: the progress is 100 and the log is written. */
	default void finish() {
		close();
	}

	/** The job is finished: the progress is 100. */
	default void done() {
		setProgress(Float.valueOf(100f));
	}

	/** Finishes the job and writes what is buffered. */
	default void close() {
		done();
		flush();
	}

	/** This log, also telling {@code listener} each progress and message. */
	default Log2 wrap(BiConsumer<Float, String> listener) {
		return new DelegatingWrapper(this, listener);
	}
}
