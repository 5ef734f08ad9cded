package unnamed;

/**
 * Writes numbers for the tables: with three decimals, in the current locale.
 */
public final class FloatFormatter {
	private FloatFormatter() {
	}

	public static String format(Float value) {
		if (value == null || value.isNaN()) {
			return "";
		}
		return ListItem.format(value, 3, 3, Localization.getFallbackLocale());
	}
}
