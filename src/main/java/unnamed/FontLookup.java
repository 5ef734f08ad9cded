package unnamed;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the installed fonts by family name.
 */
final class FontLookup {

	/** The plain font of each installed family, by lower-case family name; made on first use. */
	private static Map<String, Font> families;

	private FontLookup() {
	}

	/** A font of the family of that name (any case), or null when no such family is installed. */
	static synchronized Font find(String family) {
		if (family == null) {
			return null;
		}
		if (families == null) {
			Map<String, Font> found = new HashMap<>();
			for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
				found.putIfAbsent(font.getFamily().toLowerCase(Locale.ROOT), font);
			}
			families = found;
		}
		return families.get(family.toLowerCase(Locale.ROOT));
	}
}
