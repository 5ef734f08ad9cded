package unnamed;

import annotations2.TypeUseMarker;

/**
 * Kind of point cloud file an index is built for.
 */
public enum IndexType {
	UNDEFINED,
	E57,
	PTS;

	/**
	 * The kind of a name, ignoring case; UNDEFINED when none matches.
	 */
	public static IndexType fromName(@TypeUseMarker String name) {
		for (IndexType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNDEFINED;
	}
}
