package unnamed;

/**
 * Keys of the display properties of an item: its colour, transparency, and whether it is drawn
 * (at all, in the map, in 3D).
 */
public enum PropertyKey implements PropertyKey3 {
	COLOR(PropertyType.COLOR),
	TRANSPARENCY(PropertyType.PERCENTAGE),
	DRAWN(PropertyType.BOOLEAN),
	DRAWN_IN_MAP(PropertyType.BOOLEAN),
	DRAWN_IN_3D(PropertyType.BOOLEAN);

	private final PropertyType type;

	PropertyKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
