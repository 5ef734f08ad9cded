package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * An entry of a list of choices (such as a unit of measure): the text shown for it.
 */
public interface ListItem {
	/** The text shown for the entry. */
	String getText();

	/** The name of the entry (the constant's name: the entries are enum constants). */
	String name();

	/**
	 * A number as text in {@code locale}, with at least {@code minDigits} and at most {@code maxDigits} digits after
	 * the decimal separator.
	 */
	static String format(Number number, int maxDigits, int minDigits, Locale locale) {
		NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(Math.max(0, maxDigits));
		format.setMinimumFractionDigits(Math.max(0, Math.min(minDigits, maxDigits)));
		return format.format(number == null ? 0 : number.doubleValue());
	}
}
