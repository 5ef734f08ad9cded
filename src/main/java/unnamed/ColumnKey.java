package unnamed;

/**
 * Keys of the measured columns of an item list (diameter, length).
 */
public enum ColumnKey implements PropertyKey3 {
	DIAMETER(PropertyType.PIPE_DIAM),
	LENGTH(PropertyType.LENGTH);

	private final PropertyType type;

	ColumnKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
