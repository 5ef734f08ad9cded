package unnamed;

/**
 * Keys of the settings of the histogram panel and of the project location.
 */
public enum SettingKey implements PropertyKey3 {
	PROJECT_PATH(PropertyType.UNKNOWN), SERIALIZER(PropertyType.ENUMERATION), HRH(PropertyType.STRING_MULTILINE),
	HISTO_MODE(PropertyType.BOOLEAN), LOG_SCALE(PropertyType.BOOLEAN), HISTO_BALANCE(PropertyType.UNKNOWN);

	private final PropertyType type;

	SettingKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}

	/** The key a setting is stored under. */
	public String getKey() {
		return name();
	}

	/** The key as a setting key; null for a key of another kind. */
	public static SettingKey from(PropertyKey3 key) {
		return key instanceof SettingKey ? (SettingKey) key : null;
	}
}
