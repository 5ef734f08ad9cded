package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Units of length. The program works in metres; {@link #getFactor()} gives the metres in one unit.
 */
public enum Unit implements Quantity, ListItem {
	METRE(1.0, "m"),
	DECIMETER(0.1, "dm"),
	CENTIMETER(0.01, "cm"),
	MILLIMETER(0.001, "mm"),
	/** Lengths relative to the pivot: plain numbers in the program's unit. */
	PIVOT(1.0, "");

	private static Unit defaultUnit = METRE;

	private final double factor;
	private final String label;

	Unit(double factor, String label) {
		this.factor = factor;
		this.label = label;
	}

	/** Metres in one unit. */
	@Override
	public double getFactor() {
		return factor;
	}

	/** The unit symbol. */
	public String getLabel() {
		return label;
	}

	/** Units of length are of the kind {@link Category2#LENGTH}. */
	@Override
	public Category2 getCategory() {
		return Category2.LENGTH;
	}

	/** The text shown for the unit in lists: its symbol. */
	@Override
	public String getText() {
		return toString();
	}

	/** A pattern that finds the symbol of this unit after a number (with the space before it). */
	public String getPattern() {
		if (label.isEmpty()) {
			return "(?!)";
		}
		return "(?<=\\d)\\s*" + Pattern.quote(label) + "\\b";
	}

	/** {@code value} (in this unit) with {@code digits} decimals and the unit symbol. */
	public String format(double value, int digits) {
		String number = CollectionUtil.format(value, digits);
		return label.isEmpty() ? number : number + " " + label;
	}

	/** A measure of {@code value} in this unit. */
	public Measure<Unit> of(Number value) {
		return new Measure<>(this, value.floatValue());
	}

	/** A value of this unit in metres. */
	public double toMetres(double value) {
		return value * factor;
	}

	/** A value in metres in this unit. */
	public double fromMetres(double metres) {
		return metres / factor;
	}

	/** {@code value}, given in unit {@code from}, expressed in unit {@code to}. */
	public static double convert(double value, Unit to, Unit from) {
		return value * from.factor / to.factor;
	}

	/** The unit in which lengths are shown. */
	public static Unit getDefault() {
		return defaultUnit;
	}

	public static Unit getInstance() {
		return defaultUnit;
	}

	public static void setDefault(Unit unit) {
		defaultUnit = unit == null ? METRE : unit;
	}

	/**
	 * Reads a length: a number (dot or comma as decimal separator), optionally followed by a unit
	 * symbol; the result is in metres, in the default unit when no symbol is given.
	 *
	 * @return the length in metres, or null when the text is no length
	 */
	public static Double parse(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().replace(',', '.');
		if (s.isEmpty()) {
			return null;
		}
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setGroupingUsed(false);
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(s, position);
		if (number == null) {
			return null;
		}
		String rest = s.substring(position.getIndex()).trim();
		Unit unit = getDefault();
		if (!rest.isEmpty()) {
			unit = null;
			for (Unit u : values()) {
				if (!u.label.isEmpty() && u.label.equalsIgnoreCase(rest)) {
					unit = u;
				}
			}
			if (unit == null) {
				return null;
			}
		}
		return Double.valueOf(unit.toMetres(number.doubleValue()));
	}

	@Override
	public String toString() {
		return label.isEmpty() ? name() : label;
	}
}
