package unnamed;

/**
 * The properties of a view that an element can report.
 */
public enum ViewProperty implements PropertyKey3 {
	FOV;

	@Override
	public PropertyType getType() {
		return PropertyType.SCALE;
	}
}
