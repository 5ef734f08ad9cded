package unnamed;

/**
 * The validation status of an entry of the subscription table: validated, refused, or pending.
 * Its texts come from the messages keyed by its lowercase name.
 */
public enum EntryStatus {
	VALIDATED,
	REFUSED,
	PENDING;

	public String getName() {
		return new Messages(name().toLowerCase()).toString();
	}

	/**
	 * @return the text shown as the tooltip of the status
	 */
	public String getDescription() {
		return Messages.format(name().toLowerCase());
	}

	/**
	 * @return the name of the icon of the status
	 */
	public String getIconName() {
		return name().toLowerCase();
	}
}
