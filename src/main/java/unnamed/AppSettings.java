package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Settings of the program that are not stored with a project: the named options, the advanced
 * mode and whether the rule scripts log in detail.
 */
public final class AppSettings {

	private static final Map<String, String> options = new ConcurrentHashMap<>();
	private static Boolean advancedMode;
	private static boolean verbose;

	private AppSettings() {
	}

	/** The value of the named option, or null when it is not set. */
	public static String getOption(String name) {
		return name == null ? null : options.get(name);
	}

	/** Sets the named option; a null value removes it. */
	public static void setOption(String name, String value) {
		if (value == null) {
			options.remove(name);
		} else {
			options.put(name, value);
		}
	}

	/** Whether the advanced mode is on; null when it was never set. */
	public static Boolean getAdvancedMode() {
		return advancedMode;
	}

	public static void setAdvancedMode(Boolean value) {
		advancedMode = value;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean value) {
		verbose = value;
	}

	/** What the getter gives, or the default when it gives null. */
	public static <T> T getOrDefault(Supplier<T> getter, T defaultValue) {
		T value = getter.get();
		return value == null ? defaultValue : value;
	}
}
