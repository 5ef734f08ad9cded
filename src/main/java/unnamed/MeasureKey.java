package unnamed;

/**
 * The keys of the derived measures of a solid: its surface area and its volume.
 */
public enum MeasureKey implements PropertyKey3 {
	AREA(PropertyType.SURFACE),
	VOLUME(PropertyType.VOLUME);

	private final PropertyType type;

	MeasureKey(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
