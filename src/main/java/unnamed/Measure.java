package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * An amount with its unit: a length (Unit), an area, a volume, an angle or a time (units that are
 * Quantity). Measures are immutable; conversions give new measures.
 *
 * @param <Q> the unit type
 */
public class Measure<Q> extends Number {
	private static final long serialVersionUID = 1L;

	/** The language tag of the locale measures are shown in; empty for the default locale. */
	private static String current = "";

	private final Q unit;
	private final double value;

	public Measure(Q unit, double value) {
		if (unit == null) {
			throw new IllegalArgumentException();
		}
		this.unit = unit;
		this.value = value;
	}

	// ----------------------------------------------------------------------
	// the shown locale
	// ----------------------------------------------------------------------

	public static String current() {
		return current;
	}

	public static void setCurrent(String languageTag) {
		current = languageTag == null ? "" : languageTag;
	}

	// ----------------------------------------------------------------------
	// units
	// ----------------------------------------------------------------------

	private static double factorOf(Object unit) {
		if (unit instanceof Quantity) {
			return ((Quantity) unit).getFactor();
		}
		if (unit instanceof Unit) {
			return ((Unit) unit).getFactor();
		}
		throw new IllegalArgumentException(String.valueOf(unit));
	}

	private static Category2 categoryOf(Object unit) {
		if (unit instanceof Quantity) {
			return ((Quantity) unit).getCategory();
		}
		if (unit instanceof Unit) {
			return Category2.LENGTH;
		}
		throw new IllegalArgumentException(String.valueOf(unit));
	}

	public Q getUnit() {
		return unit;
	}

	/** The measure itself: its amount together with its unit. */
	public Measure<Q> getAmount() {
		return this;
	}

	public Category2 getCategory() {
		return categoryOf(unit);
	}

	/** Whether the measure is of the given kind. */
	public boolean has(Category2 category) {
		return getCategory() == category;
	}

	public boolean hasCategory(Category2 category) {
		return has(category);
	}

	/**
	 * The same measure in another unit of its kind.
	 *
	 * @throws IllegalArgumentException when the unit is of another kind
	 */
	/** The measure times the factor, in the same unit. */
	public Measure<Q> scale(double factor) {
		return new Measure<Q>(unit, value * factor);
	}

	public <R> Measure<R> to(R target) {
		if (categoryOf(target) != getCategory()) {
			throw new IllegalArgumentException(String.valueOf(target));
		}
		return new Measure<R>(target, value * factorOf(unit) / factorOf(target));
	}

	public <R> Measure<R> convertTo(R target) {
		return to(target);
	}

	public <R> Measure<R> convert(R target) {
		return to(target);
	}

	public <R> Measure<R> convertAngle(R target) {
		return to(target);
	}

	public <R> Measure<R> valueIn(R target) {
		return to(target);
	}

	public <R> Measure<R> get(R target) {
		return to(target);
	}

	// ----------------------------------------------------------------------
	// values
	// ----------------------------------------------------------------------

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	/**
	 * The amount with at most the given number of decimals in the locale's notation.
	 */
	public String format(int maxDecimals, Locale locale) {
		NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
		format.setMaximumFractionDigits(Math.max(0, maxDecimals));
		format.setGroupingUsed(false);
		return format.format(value);
	}

	/**
	 * The amount with at most three decimals in the locale of {@link #current()}.
	 */
	public String format() {
		return format(3, current.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(current));
	}

	// ----------------------------------------------------------------------
	// parsing
	// ----------------------------------------------------------------------

	/**
	 * Reads a length: a number, optionally followed by a unit symbol (see Unit.parse), as a measure
	 * in the given unit; null when the text is no length.
	 */
	public static Measure<Unit> parseLength(String text, Unit unit) {
		Double metres = Unit.parse(text);
		if (metres == null) {
			return null;
		}
		return new Measure<Unit>(Unit.METRE, metres.doubleValue()).to(unit);
	}

	/**
	 * Reads an area: a number (dot or comma as the decimal separator) in the given unit; null when
	 * the text is no number.
	 */
	public static Measure<SquareMetreUnit> parseArea(String text, SquareMetreUnit unit) {
		if (text == null) {
			return null;
		}
		try {
			return new Measure<SquareMetreUnit>(unit, Double.parseDouble(text.trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
