package unnamed;

/**
 * The keys of the properties of an elbow (a bent tube): its angle, its radii, and the centres and
 * normals of its two end faces.
 */
public enum ElbowField implements PropertyKey3 {
	ANGLE(PropertyType.ANGLE),
	RADIUS_INNER(PropertyType.LENGTH),
	RADIUS_OUTER(PropertyType.LENGTH),
	RADIUS_AVE(PropertyType.LENGTH),
	RADIUS_TUBE(PropertyType.LENGTH),
	CENTER_FACE1(PropertyType.POSITION3),
	CENTER_FACE2(PropertyType.POSITION3),
	NORMAL_FACE1(PropertyType.DIRECTION3),
	NORMAL_FACE2(PropertyType.DIRECTION3);

	private final PropertyType type;

	ElbowField(PropertyType type) {
		this.type = type;
	}

	@Override
	public PropertyType getType() {
		return type;
	}
}
