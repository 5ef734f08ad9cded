package unnamed;

/**
 * The report fields of the coordinates of the center of a shape.
 */
public enum CenterField implements PropertyKey3 {
	CENTER_X, CENTER_Y, CENTER_Z;

	@Override
	public PropertyType getType() {
		return PropertyType.SCALE;
	}
}
