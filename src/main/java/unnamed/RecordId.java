package unnamed;

/**
 * What a point attribute holds.
 */
public enum RecordId {
	UNDEFINED, IGNORE, COORDS, FLAG, FLAG_DIST, COLOR_INTENSITY, COLOR_RGB, COLOR_IRGB, COLOR_I, COLOR_R, COLOR_G,
	COLOR_B, NORMAL, SOURCE_ID, QUALITY_V1;

	/** The code the kind is stored under. */
	public short getCode() {
		return (short) ordinal();
	}

	/** The kind stored under the code; UNDEFINED for an unknown code. */
	public static RecordId fromCode(short code) {
		RecordId[] all = values();
		return code >= 0 && code < all.length ? all[code] : UNDEFINED;
	}
}
