package unnamed;

import org.apache.logging.log4j.Level;

/**
 * The severities of the entries of a report, with their log4j level.
 */
public enum LogLevel2 {
	INFO(Level.INFO),
	WARN(Level.WARN),
	ERROR(Level.ERROR);

	private final Level level;

	LogLevel2(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	/** The log4j name of the level. */
	public String getLevelName() {
		return level.name();
	}

	/** The numeric log4j level. */
	public int getCode() {
		return level.intLevel();
	}

	/** The translated name of the severity. */
	public String getLabel() {
		return Messages.format(name());
	}
}
