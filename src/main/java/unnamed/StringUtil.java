package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text helpers for the reports and labels of the items.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * A number in the current locale with at most {@code maxDigits} and at least
	 * {@code minDigits} decimals.
	 */
	public static String format(double value, int maxDigits, int minDigits) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		format.setMaximumFractionDigits(Math.max(maxDigits, 0));
		format.setMinimumFractionDigits(Math.max(Math.min(minDigits, maxDigits), 0));
		format.setGroupingUsed(false);
		return format.format(value);
	}

	/** Whether the text is null or holds only white space. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** Whether the value is unset: zero. */
	public static boolean isEmpty(double value) {
		return value == 0.0;
	}

	/** The text trimmed, with every run of white space made one space; "" for null. */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		return text.trim().replaceAll("\\s+", " ");
	}
}
