package unnamed;

/**
 * The commands of a rule script: define an alias, name the version of the rules, import another
 * script.
 */
public enum Command {
	UNDEFINED,
	ALIAS,
	VERSION,
	IMPORT;

	/** The command written as {@code name} (in any case); {@link #UNDEFINED} for anything else. */
	public static Command fromName(String name) {
		if (name != null) {
			for (Command command : values()) {
				if (command != UNDEFINED && command.getKeyword().equalsIgnoreCase(name.trim())) {
					return command;
				}
			}
		}
		return UNDEFINED;
	}

	/** The command as it is written in scripts. */
	public String getKeyword() {
		return name().toLowerCase();
	}
}
