package unnamed;

/**
 * The keys of the navigation settings: the mouse bindings of the navigation tools, and the speeds,
 * inversions and modes of the mouse and of the 3D camera. Each key knows the type of its value.
 */
public enum PropertyKey2 {
	BIND_MOUSE_PAN_2D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PAN_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PAN_360(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PIVOT_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_PICK_PIVOT_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	BIND_MOUSE_STATION_ROTATE_3D(PropertyType.MOUSE_BUTTON),
	MOUSE_ROTATION_IN_PANEL_MODE(PropertyType.ENUMERATION),
	MOUSE_ROTATION_DIRECTION_SPEED(PropertyType.INTEGER),
	MOUSE_ROTATION_DIRECTION_SPEED_IN_3D(PropertyType.INTEGER),
	MOUSE_ZOOM_SPEED(PropertyType.INTEGER),
	MOUSE_ZOOM_SPEED_IN_3D(PropertyType.INTEGER),
	MOUSE_ZOOM_CONTROL_INVERT(PropertyType.BOOLEAN),
	MOUSE_ZOOM_CONTROL_INVERT_IN_3D(PropertyType.BOOLEAN),
	LINEAR_SPEED_3D(PropertyType.SCALE),
	HEIGHT_HUMAN_METERS(PropertyType.SCALE);

	private final PropertyType type;

	PropertyKey2(PropertyType type) {
		this.type = type;
	}

	public PropertyType getType() {
		return type;
	}

	/** The key of the given name, or null when there is none. */
	public static PropertyKey2 fromName(String name) {
		if (name == null) {
			return null;
		}
		String trimmed = name.trim();
		for (PropertyKey2 key : values()) {
			if (key.name().equals(trimmed)) {
				return key;
			}
		}
		return null;
	}
}
