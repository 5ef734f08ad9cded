package unnamed;

/**
 * Kinds of quantity, each with the enum of its units.
 */
public enum Category2 {
	LENGTH(Unit.class),
	ANGLE(RadialPivot.class),
	SURFACE(SquareMetreUnit.class),
	VOLUME(CubicMetreUnit.class),
	TIME(TimeUnit2.class);

	private final Class<?> enumType;

	Category2(Class<?> enumType) {
		this.enumType = enumType;
	}

	/** The enum whose constants are the units of this kind. */
	public Class<?> getEnumType() {
		return enumType;
	}
}
