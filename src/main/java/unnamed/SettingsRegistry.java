package unnamed;

/**
 * Access to the shared settings state ({@link Settings4}) for the animators.
 */
public final class SettingsRegistry {
	private SettingsRegistry() {
	}

	/** The shared settings array. */
	public static Settings4[] getAll() {
		return Settings4.get();
	}
}
