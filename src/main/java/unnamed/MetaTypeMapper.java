package unnamed;

import annotations2.TypeUseMarker;

/**
 * Utility class responsible for mapping metadata types to their corresponding
 * attribute keys
 * 
 */
public class MetaTypeMapper {
	/**
	 * Private constructor to prevent instantiation of this utility class.
	 */
	private MetaTypeMapper() {
		// do nothing
	}

	/**
	 * The kinds of metadata of a data set.
	 */
	public enum Kind {
		VERSION,
		VERSION_SOFTWARE,
		NAME,
		DATE_CREATED,
		DATE_SURVEY,
		DATE_MODIFIED,
		LOC_TYPE,
		LOC_SOURCE,
		PRODUCER_NAME
	}

	/**
	 * Maps a given {@link Kind} to the corresponding {@link PropertyKey3}.
	 *
	 * @param meta
	 *            the Kind to map
	 * @param context
	 *            the context; not used
	 * @return the corresponding key, or {@code null} if no match exists
	 */
	@TypeUseMarker
	public static PropertyKey3 mapMetaType(@TypeUseMarker Kind meta, @TypeUseMarker ConfigBase context) {
		// A null kind gives null, the same as an unmapped kind, so callers cannot tell the two
		// apart.
		if (meta == null) {
			return null;
		}

		// VERSION and DATE_MODIFIED both map to the same key, so this mapping cannot be reversed
		// one-to-one.
		switch (meta) {
		case VERSION:
			return PropertyKey3.VERSIONDATE;
		case VERSION_SOFTWARE:
			return AttributeKey.VERSION_SOFT;
		case NAME:
			return AttributeKey.NAME;
		case DATE_CREATED:
			return PropertyKey3.DATECREATION;
		// DATE_SURVEY maps to the attribute key named DATE_CREATED, while DATE_CREATED maps to a
		// different key.
		case DATE_SURVEY:
			return AttributeKey.DATE_CREATED;
		case DATE_MODIFIED:
			return PropertyKey3.VERSIONDATE;
		case LOC_TYPE:
			return PropertyKey3.LOC_TYPE;
		case LOC_SOURCE:
			return PropertyKey3.LOC_SOURCE;
		case PRODUCER_NAME:
			return PropertyKey3.PRODUCERNAME;
		default:
			return null;
		}
	}

}
