package app.image;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import unnamed.ModeFilter;
import unnamed.NumberFormat2;

/**
 * Type of a measured point, by the quality of its measurement.
 */
public enum FilterType {
	/** Not known. */
	UNDEFINED(128),
	/** A regular measurement. */
	STANDARD(255),
	/** A measurement taken over from another source. */
	FOREIGN(254),
	/** A point made up, not measured. */
	PSEUDO(253),
	/** No point: nothing was measured here. */
	NOPOINT(0),
	/** A measurement that only skims a surface. */
	SKIM(252),
	/** A measurement removed by cleaning. */
	CLEANED(251);

	/** The point types that picking may hit. */
	public static final ModeFilter pickableFilterPointQuality = new ExcludedTypesFilter();

	private static final Map<FormatVersion, Map<Byte, FilterType>> byCode = new EnumMap<>(FormatVersion.class);

	static {
		for (FormatVersion version : FormatVersion.values()) {
			Map<Byte, FilterType> codes = new HashMap<>();
			for (FilterType type : values()) {
				codes.putIfAbsent((byte) type.getCode(version), type.getCode(version) == type.code ? type : STANDARD);
			}
			byCode.put(version, Collections.unmodifiableMap(codes));
		}
	}

	private final int code;

	FilterType(int code) {
		this.code = code;
	}

	/**
	 * The code of this type in the given encoding, 0 to 255; without a point type in the encoding
	 * every point is standard.
	 */
	public int getCode(FormatVersion version) {
		if (version == null || !version.hasAlpha()) {
			return this == NOPOINT ? NOPOINT.code : STANDARD.code;
		}
		return code;
	}

	/**
	 * The types by their code, as a byte, in the given encoding; the code does not depend on the
	 * number format of the attribute it is stored in.
	 */
	public static Map<Byte, FilterType> valuesFor(FormatVersion version, NumberFormat2 kind) {
		return byCode.get(version == null ? FormatVersion.UNDEFINED : version);
	}

	/**
	 * The type of a code in the given encoding; UNDEFINED for an unknown code.
	 */
	public static FilterType fromCode(int code, FormatVersion version) {
		return valuesFor(version, null).getOrDefault((byte) code, UNDEFINED);
	}
}
