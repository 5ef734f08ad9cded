package unnamed;

/**
 * The state of a control.
 */
public enum ControlState {
	ENABLED,
	DISABLED;

	/** Flags shared by the actions of the controls; none unless set. */
	private static String[] flags;

	public static String[] flags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}
}
