package unnamed;

/**
 * The columns of a campaign table: whether the campaign is loaded, whether it is active, its
 * colour and its name.
 */
public enum PropertyName implements PropertyKey3, AttributeHolder, ColumnDescriptor {
	IS_LOADED(PropertyType.BOOLEAN),
	IS_ACTIVE(PropertyType.BOOLEAN),
	COLOR(PropertyType.COLOR),
	DISPLAY_NAME(PropertyType.STRING);

	private final PropertyType type;

	PropertyName(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}

	/** The column title. */
	public Messages getLabel() {
		return new Messages(name());
	}
}
