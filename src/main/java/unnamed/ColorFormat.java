package unnamed;

import geometry.MutablePoint3d;
import geometry.Tuple3Base;

import java.awt.Color;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Conversions between raw property values and their text forms: colours, numbers, paths and typed values.
 */
public final class ColorFormat {
	private ColorFormat() {
	}

	/** A colour as {@code #rrggbb}, or {@code #aarrggbb} when it is not opaque; "" for null. */
	public static String format(Color color) {
		if (color == null) {
			return "";
		}
		if (color.getAlpha() == 255) {
			return String.format(Locale.ROOT, "#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
		}
		return String.format(Locale.ROOT, "#%02x%02x%02x%02x", color.getAlpha(), color.getRed(), color.getGreen(),
				color.getBlue());
	}

	/** The text form of a value: colours as in {@link #format(Color)}, anything else by its string form. */
	public static String format(Object value) {
		if (value instanceof Color) {
			return format((Color) value);
		}
		return value == null ? "" : value.toString();
	}

	/** The value as a string; null stays null. */
	public static String asString(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof String ? (String) value : format(value);
	}

	/** The value as a short, or {@code fallback} when it has no short value. */
	public static Short asShort(Object value, short fallback) {
		if (value instanceof Number) {
			return ((Number) value).shortValue();
		}
		if (value instanceof String && isInteger(((String) value).trim())) {
			try {
				return Short.valueOf(((String) value).trim());
			}
			catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	/** The value as a path: a path stays, text is parsed, null stays null. */
	public static Path toPath(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Path) {
			return (Path) value;
		}
		return Paths.get(value.toString());
	}

	/** The value as a typed value: a typed value stays, anything else is taken as a path; null stays null. */
	public static TypedValue parse(Object value) {
		if (value == null || value instanceof TypedValue) {
			return (TypedValue) value;
		}
		return new TypedValue(value.toString(), Path.class);
	}

	/** A point written as three numbers, as a point prints itself ("(x, y, z)"); null when the text is not one. */
	public static Tuple3Base parse(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.replace('(', ' ').replace(')', ' ').trim().split("\\s*[,;]\\s*|\\s+");
		if (parts.length != 3) {
			return null;
		}
		try {
			return new MutablePoint3d(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
					Double.parseDouble(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether the text is a whole number with an optional sign. */
	public static boolean isInteger(String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		int start = text.charAt(0) == '-' || text.charAt(0) == '+' ? 1 : 0;
		if (start == text.length()) {
			return false;
		}
		for (int i = start; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Whether the text is a number (whole or decimal). */
	public static boolean isNumeric(String text) {
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		try {
			Double.parseDouble(text.trim());
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether the number has no fractional part. */
	public static boolean isIntegral(Number number) {
		if (number == null) {
			return false;
		}
		if (number instanceof Byte || number instanceof Short || number instanceof Integer || number instanceof Long) {
			return true;
		}
		double d = number.doubleValue();
		return !Double.isInfinite(d) && d == Math.rint(d);
	}
}
