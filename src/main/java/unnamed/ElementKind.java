package unnamed;

/**
 * The kind of an element of a model tree.
 */
public enum ElementKind {
	UNDEFINED, ASSEMBLY, INSTANCE, PART, POLYREP, BREP;

	/** The code the kind is stored under. */
	public short getCode() {
		return (short) ordinal();
	}

	/** The kind stored under the code; UNDEFINED for an unknown code. */
	public static ElementKind fromCode(short code) {
		ElementKind[] all = values();
		return code >= 0 && code < all.length ? all[code] : UNDEFINED;
	}
}
