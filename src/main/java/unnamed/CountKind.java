package unnamed;

/**
 * Keys of the counts a selection shows: the number of items selected and the number of items they impact.
 */
public enum CountKind implements PropertyKey3 {
	COUNTSELECTED(PropertyType.INTEGER),
	COUNTIMPACTED(PropertyType.STRING);

	private final PropertyType type;

	CountKind(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
