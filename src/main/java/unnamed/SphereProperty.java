package unnamed;

/**
 * The keys of the properties of a sphere: its surface area and its radius.
 */
public enum SphereProperty implements PropertyKey3 {
	AREA(PropertyType.SURFACE),
	RADIUS(PropertyType.LENGTH);

	private final PropertyType type;

	SphereProperty(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
