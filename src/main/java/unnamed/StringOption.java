package unnamed;

/**
 * A text option kept with the program's settings: read and written by {@link Settings2}, edited in
 * the settings dialog's {@link MiscPanel}.
 */
public final class StringOption {

	/** The value of the option; empty when none was set. */
	public static String value = "";

	private StringOption() {
	}
}
