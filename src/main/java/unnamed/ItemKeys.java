package unnamed;

/**
 * Keys of the properties of items loaded from files of the workspace: where they come from (file,
 * user, source), when they were changed, synchronised and saved, their index and content.
 */
public enum ItemKeys implements PropertyKey3 {
	INDEX(PropertyType.INTEGER),
	FILE_PATH(PropertyType.PATH),
	EXPORT_FILE(PropertyType.PATH),
	ORIGIN_USER(PropertyType.STRING),
	SOURCE_INFO(PropertyType.STRING),
	SYNC_DATE(PropertyType.TIME),
	MODIFICATION_TIME(PropertyType.TIME),
	UPDATE_TIME(PropertyType.TIME),
	modifiedTime(PropertyType.TIME),
	savedModifiedTime(PropertyType.TIME),
	content(PropertyType.STRING_MULTILINE);

	private final PropertyType type;

	ItemKeys(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
