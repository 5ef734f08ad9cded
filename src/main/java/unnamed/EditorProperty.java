package unnamed;

/**
 * Keys of the state of an editor: whether its value was edited.
 */
public enum EditorProperty implements PropertyKey3 {
	EDITED(PropertyType.BOOLEAN);

	private final PropertyType type;

	EditorProperty(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
