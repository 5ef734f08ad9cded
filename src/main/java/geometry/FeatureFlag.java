/*
 * Process-wide on/off switch held in one static field, with static getters and a setter.
 */
package geometry;

public class FeatureFlag {
	private static boolean enabled;

	private FeatureFlag() {
	}

	public static void setEnabled(boolean enabled) {
		FeatureFlag.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}

	static {
		// The field starts false, so this block always turns the flag on when the class loads. It
		// reads false only after setEnabled(false).
		if (isDisabled()) {
			setEnabled(true);
		}
	}
}
