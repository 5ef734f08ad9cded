/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.EnumMap;
import java.util.Map;

/** The settings of the SDK. */
public class Base_Settings {

	private static final Base_Settings DEFAULT = new Base_Settings();

	/** The settings that can be set. */
	public enum Id {
		UseExceptions
	}

	private final Map<Id, Boolean> values = new EnumMap<>(Id.class);

	public static Base_Settings Default() {
		return DEFAULT;
	}

	public void SetValue(Id id, boolean value) {
		values.put(id, value);
	}
}
