package unnamed;

import java.util.Locale;
import java.util.Map;

/**
 * Formats the values of the properties of the shapes for their reports.
 */
public final class PropertyText {

	/** Decimals of the values written. */
	private static final int DECIMALS = 3;

	private PropertyText() {
	}

	/** Puts the value, with {@value #DECIMALS} decimals, under its key. */
	public static void putFormatted(PropertyKey3 key, double value, Map<PropertyKey3, String> map) {
		if (key == null || map == null) {
			return;
		}
		map.put(key, Double.isFinite(value) ? String.format(Locale.ROOT, "%." + DECIMALS + "f", value) : "");
	}
}
