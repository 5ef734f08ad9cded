package unnamed;

/**
 * The types of licence of the program. The type of the licence of a session decides the features
 * it offers ({@link FeatureManager#applyLicence}); {@link #UNDEFINED} stands for no licence. A type
 * is written in licence files under its value (its name).
 */
public enum DisplayMode {
	UNDEFINED,
	ADMIN,
	DAC,
	DACVIEWER,
	DISCOVERPLUS,
	DISTRIB,
	EDFAVANCEE,
	EDFSTANDARD,
	EVAL,
	EXPERT,
	MANAGER,
	STANDARD,
	SWITCH;

	/** The value the type is written under in licence files. */
	public String getValue() {
		return name();
	}

	/** The identifier of the type in reports: its value (see {@link #getValue()}). */
	public String getId() {
		return getValue();
	}

	/** The name of the type as shown to the user, from the message keyed by its lowercase name. */
	public String label() {
		return new Messages(name().toLowerCase()).toString();
	}

	/** Whether a type is one of the licence types (not null, not {@link #UNDEFINED}). */
	public static boolean isKnown(DisplayMode type) {
		return type != null && type != UNDEFINED;
	}

	/** Whether a type may be the licence type of a session. */
	public static boolean isValid(DisplayMode type) {
		return isKnown(type);
	}

	/** The type written as {@code value} (see {@link #getValue()}), {@link #UNDEFINED} when there is none. */
	public static DisplayMode fromString(String value) {
		return fromName(value, false);
	}

	/** The type of a name, the case ignored or not; {@link #UNDEFINED} when there is none. */
	public static DisplayMode fromName(String name, boolean ignoreCase) {
		if (name != null) {
			String trimmed = name.trim();
			for (DisplayMode type : values()) {
				if (ignoreCase ? type.name().equalsIgnoreCase(trimmed) : type.name().equals(trimmed)) {
					return type;
				}
			}
		}
		return UNDEFINED;
	}
}
