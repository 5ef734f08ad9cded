package unnamed;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * An entry of the notification tray ({@link EventDispatcher}) that a job reports to: a message, a
 * message with an action, a progress bar or a subscription notice. An entry has an identifier in
 * the tray, a template that made it, a title and a text, a view for each place it is shown, an
 * action button, a list of items and, for some, a log of details.
 * <p>
 * The console entry ({@link Options5}) reports the same things to the log.
 */
public interface Reporter {

	/** Sets the identifier of the entry in the tray. */
	void setVerbosity(int id);

	/** The identifier of the entry in the tray, -1 before it is set. */
	int getLevel();

	/** The template (kind) that made the entry. */
	ItemTemplate getHandler();

	/** Sets the text of the entry. */
	void logLine(String text);

	void setTitle(String title);

	/** The title of the entry. */
	String getName();

	/** The component that shows the entry in a view of the tray. */
	Component createComponent(ViewMode2 mode);

	/** Records a detail of the entry under a tag. */
	void logTagged(String tag, String message);

	/** Shows the entry again after a change. */
	void reset();

	/** The button of the entry that the user acts with. */
	AbstractButton createButton();

	/** The items of the entry. */
	List<String> getHistory();

	/** Adds an item to the entry. */
	void logMessage(String item);

	void setTags(String[] items);

	/** Removes an item from the entry. */
	void setPrefix(String item);

	void setOptions(String[] items);

	/** Ends the entry: it is taken out of the tray (the console prints its summary). */
	void printSummary();

	/** The details the entry keeps; null when it keeps none. */
	GroupedLog getBackend();

	// ---------------------------------------------------------------- reporting from jobs

	/** Reports an error of the job. */
	default void error(String message) {
		Log.LOG.error(message);
		logTagged(LogLevel2.ERROR.getLabel(), message);
	}

	/** Reports a warning of the job. */
	default void warn(String message) {
		Log.LOG.warn(message);
		logTagged(LogLevel2.WARN.getLabel(), message);
	}

	/** Reports a detail of the job that is only logged. */
	default void debug(String message) {
		Log.LOG.debug(message);
	}

	/** Reports a message of the job. */
	default void info(String message) {
		Log.LOG.info(message);
		logTagged(LogLevel2.INFO.getLabel(), message);
	}

	/** Reports the failure of the job. */
	default void exception(Exception exception) {
		error(Log.format(exception));
	}

	/** Adds a line of the job's output to the entry. */
	default void print(String line) {
		logMessage(line);
	}

	/** Shows what was reported so far. */
	default void flush() {
		reset();
	}

	/** Ends the job's entry. */
	default void done() {
		printSummary();
	}
}
