package unnamed;

/**
 * Shared markers that dialogs test against null to choose between their branches. Each is a
 * static field with its getter; they are set at class load, so the tests take their normal path.
 */
public final class Config4 {

	private static String flag = "";
	private static String marker = "";
	private static String configName = "";

	private Config4() {
	}

	public static String getFlag() {
		return flag;
	}

	public static void setFlag(String value) {
		flag = value;
	}

	public static String getMarker() {
		return marker;
	}

	public static void setMarker(String value) {
		marker = value;
	}

	public static String getConfigName() {
		return configName;
	}

	public static void setConfigName(String value) {
		configName = value;
	}
}
