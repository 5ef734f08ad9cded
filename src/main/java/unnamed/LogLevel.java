package unnamed;

/**
 * The kind of a message put to the user: it chooses the icon of the message window.
 */
public enum LogLevel {
	INFO,
	WARNING,
	ERROR,
	QUESTION
}
