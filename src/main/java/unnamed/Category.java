package unnamed;

/**
 * The categories of the checks of a survey (line checks, locator checks, file checks ...).
 */
public enum Category {
	LINECHECK_COORDINATES,
	LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT,
	LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT,
	LINECHECK_STATE_MISSING,
	LINECHECK_STATION_NAME,
	LOCATORCHECK_NOT_FOUND,
	EQUIPMENTCHECK_DUPLICATED,
	FILECHECK_HEADER,
	RF_ALREADY_EXISTS_IN_DE;

	/** State shared by the checks; see {@link Settings4}. */
	private static Settings4[] settings;

	public static Settings4[] getSettings() {
		return settings;
	}

	public static Settings4[] settings() {
		return settings;
	}

	public static void setSettings(Settings4[] value) {
		settings = value;
	}

	/** The label of the category: its name. */
	public String getLabel() {
		return name();
	}
}
