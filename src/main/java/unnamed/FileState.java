package unnamed;

/**
 * The state of a file of the workspace against its source: new, outdated, up to date, or deleted
 * at the source. Its texts come from the messages keyed by its lowercase name.
 */
public enum FileState {
	NEW,
	OUTDATED,
	UP_TO_DATE,
	DELETED,
	UNDEFINED,
	ERROR;

	/** The position of the state in counts kept per state. */
	public int index() {
		return ordinal();
	}

	public int getIndex() {
		return index();
	}

	public String getName() {
		return new Messages(name().toLowerCase()).toString();
	}

	/**
	 * @return the text shown as the tooltip of the state
	 */
	public String getDescription() {
		return new Messages(name().toLowerCase()).getTooltip().toString();
	}

	/**
	 * @return the name of the icon of the state
	 */
	public String getIconName() {
		return name().toLowerCase();
	}
}
