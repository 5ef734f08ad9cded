package unnamed;

import java.util.Locale;

/**
 * Looks up the texts of the interface in the current language.
 */
public final class Localization {
	private Localization() {
	}

	/** The text of {@code key} in the current language. */
	public static String get(String key) {
		return key == null ? "" : new Messages(key).toString();
	}

	/** The locale that numbers are read and written in. */
	public static Locale getFallbackLocale() {
		Locale locale = Messages.getLocale();
		return locale != null ? locale : Locale.getDefault();
	}
}
