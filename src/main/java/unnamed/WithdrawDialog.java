package unnamed;

/**
 * Holds the shared string state that the settings panels test before filling their device lists;
 * it is not set unless assigned, which is the path those panels take normally.
 */
public class WithdrawDialog {
	private static String[] strings;

	public static String[] getStrings() {
		return strings;
	}

	public static void setStrings(String[] value) {
		strings = value;
	}
}
