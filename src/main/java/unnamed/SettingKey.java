package unnamed;

/**
 * Keys of the settings of the histogram panel and of the project location.
 */
public enum SettingKey implements PropertyKey3 {
	PROJECT_PATH, SERIALIZER, HRH, HISTO_MODE, LOG_SCALE, HISTO_BALANCE;

	/** The key a setting is stored under. */
	public String getKey() {
		return name();
	}

	/** The key as a setting key; null for a key of another kind. */
	public static SettingKey from(PropertyKey3 key) {
		return key instanceof SettingKey ? (SettingKey) key : null;
	}
}
