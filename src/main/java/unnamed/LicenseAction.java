package unnamed;

/**
 * What the buttons of the licence dialog do: activate, deactivate, or nothing. The action is kept as
 * the action command of the buttons.
 */
public enum LicenseAction {
	NONE,
	ACTIVATE_LICENSE,
	DEACTIVATE_LICENSE;

	/** The action of an action command ({@link #name()}); {@link #NONE} for any other command. */
	public static LicenseAction fromCommand(String command) {
		for (LicenseAction action : values()) {
			if (action.name().equals(command)) {
				return action;
			}
		}
		return NONE;
	}
}
