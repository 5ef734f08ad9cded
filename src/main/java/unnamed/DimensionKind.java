package unnamed;

/**
 * The keys of the dimensions of a spheroid: radius, diameter and height, and the area of its
 * outline.
 */
public enum DimensionKind implements PropertyKey3 {
	RADIUS(PropertyType.LENGTH),
	DIAMETER(PropertyType.LENGTH),
	HEIGHT(PropertyType.LENGTH),
	AREAUV(PropertyType.SURFACE);

	private final PropertyType type;

	DimensionKind(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
