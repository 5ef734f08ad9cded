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
	 * The amount with at most the given number of decimals in the locale of {@link #current()}.
	 */
	public String format(int maxDecimals) {
		return format(maxDecimals, current.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(current));
	}

	/**
	 * The amount with at most three decimals in the locale of {@link #current()}.
	 */
	public String format() {
		return format(3);
	}

	/**
	 * The measure in the unit chosen for the quantity of the property type (see Category4); the measure
	 * itself when the type has no quantity or no unit of this measure's kind is chosen for it.
	 */
	public Measure<?> inCategory(PropertyType type) {
		Category4 quantity = Category4.forType(type);
		Object target = quantity != null ? quantity.getValue() : null;
		if (target instanceof Quantity && categoryOf(target) == getCategory()) {
			return to(target);
		}
		return this;
	}

	/**
	 * The amount with the given number of decimals, followed by the unit's symbol for a length.
	 */
	public String withDigits(int digits) {
		if (unit instanceof Unit) {
			return ((Unit) unit).format(value, digits);
		}
		return ListItem.format(value, digits, digits, current.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(current));
	}

	// ----------------------------------------------------------------------
	// parsing
	// ----------------------------------------------------------------------

	/**
	 * Reads a length: a length measure, or a text of a number optionally followed by a unit symbol
	 * (see Unit.parse), as a measure in the given unit; null when it is no length.
	 */
	public static Measure<Unit> parseLength(Object text, Unit unit) {
		if (text instanceof Measure) {
			Measure<?> m = (Measure<?>) text;
			return m.has(Category2.LENGTH) ? m.to(unit) : null;
		}
		Double metres = text == null ? null : Unit.parse(text.toString());
		if (metres == null) {
			return null;
		}
		return new Measure<Unit>(Unit.METRE, metres.doubleValue()).to(unit);
	}

	/**
	 * Reads an area: an area measure, or a text of a number (dot or comma as the decimal separator) in
	 * the given unit; null when it is neither.
	 */
	public static Measure<SquareMetreUnit> parseArea(Object text, SquareMetreUnit unit) {
		if (text == null) {
			return null;
		}
		if (text instanceof Measure) {
			Measure<?> m = (Measure<?>) text;
			return m.has(Category2.SURFACE) ? m.to(unit) : null;
		}
		try {
			return new Measure<SquareMetreUnit>(unit, Double.parseDouble(text.toString().trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
