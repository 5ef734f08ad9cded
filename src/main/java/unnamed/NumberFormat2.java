package unnamed;

/**
 * How the values of a point attribute are encoded.
 */
public enum NumberFormat2 {
	UNDEFINED, GENERIC, UNSIGNED, FLOATING, XYZ_FLOAT_MOTOR, XYZ_MM_MOTOR, XYZ_MM_SIGNED, XYZ_CENTERED_MOTOR,
	XYZ_CENTERED_MOTOR_FLEX;

	/** The code the format is stored under. */
	public short getCode() {
		return (short) ordinal();
	}

	/** The format stored under the code; UNDEFINED for an unknown code. */
	public static NumberFormat2 fromCode(short code) {
		NumberFormat2[] all = values();
		return code >= 0 && code < all.length ? all[code] : UNDEFINED;
	}
}
