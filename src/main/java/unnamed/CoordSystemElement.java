package unnamed;

/**
 * The keys of the placement of a box: its centre, its rotation as Euler angles, its matrix, its
 * placement as XML text, and its size.
 */
public enum CoordSystemElement implements PropertyKey3 {
	CS_CENTER(PropertyType.POSITION3),
	CS_EULER_ANGLES(PropertyType.ANGLE3),
	CS_MATRIX(PropertyType.MATRIX4),
	CS_XML(PropertyType.STRING),
	CS_AXISX(PropertyType.DIRECTION3),
	SIZE(PropertyType.LENGTH);

	private final PropertyType type;

	CoordSystemElement(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
