package unnamed;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import geometry.Tuple2Base;
import geometry.Tuple3Base;

/**
 * Small helpers used all over the program: emptiness and null tests, equality, lists, number and
 * text formatting, byte conversions, and readers that take the coordinates of any point type.
 */
public final class CollectionUtil {

	/** An action that does nothing; stands for "no command". */
	public static final Runnable NO_OP = () -> {
	};

	/** Opaque state tested against null by value holders (set at class load). */
	private static String[] strings = new String[0];

	private static boolean swingDialogs = true;

	private static DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

	private CollectionUtil() {
	}

	public static String[] getStrings() {
		return strings;
	}

	public static void setStrings(String[] value) {
		strings = value;
	}

	/**
	 * Takes over the current default locale: number formats and the Swing components created from
	 * now on use it.
	 */
	public static void initialize() {
		symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		JComponent.setDefaultLocale(Locale.getDefault());
	}

	/** Prepares a Swing dialog (such as the colour chooser) to use the current locale. */
	public static void prepareDialog() {
		JComponent.setDefaultLocale(Locale.getDefault());
	}

	/** Whether file dialogs are Swing choosers (true) or the platform's AWT dialogs. */
	public static boolean useSwingDialogs() {
		return swingDialogs;
	}

	public static void setUseSwingDialogs(boolean value) {
		swingDialogs = value;
	}

	// ---------------------------------------------------------------- emptiness

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(float[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(Path p) {
		return p == null || p.toString().isEmpty();
	}

	public static boolean isEmpty(File f) {
		return f == null || f.getPath().isEmpty();
	}

	public static boolean isEmpty(TypedValue v) {
		return v == null || v.isEmpty();
	}

	/** True when the message is null or its text is empty (blank, if {@code trim}). */
	public static boolean isEmpty(Messages m, boolean trim) {
		if (m == null) {
			return true;
		}
		String text = m.toString();
		return text == null || (trim ? text.trim().isEmpty() : text.isEmpty());
	}

	public static boolean isEmpty(Messages m) {
		return isEmpty(m, false);
	}

	public static boolean isEmptyArray(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmptyIterable(Iterable<?> items) {
		return items == null || !items.iterator().hasNext();
	}

	public static boolean isEmptyMap(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isEmptyPath(Path p) {
		return isEmpty(p);
	}

	public static boolean isEmptyExtension(FileExtension e) {
		return e == null || e == FileExtension.NONE;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isNullOrEmpty(Collection<?> c) {
		return isEmpty(c);
	}

	public static boolean isNullOrEmpty(Object[] a) {
		return isEmpty(a);
	}

	public static boolean isNullOrEmpty(Path p) {
		return isEmpty(p);
	}

	public static boolean isNullOrEmpty(Messages m, boolean trim) {
		return isEmpty(m, trim);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isBlank(CharSequence s) {
		return s == null || s.toString().trim().isEmpty();
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/** A path is null when it is missing or empty. */
	public static boolean isNull(Path p) {
		return isEmpty(p);
	}

	public static boolean isNull(File f) {
		return isEmpty(f);
	}

	public static boolean isPresent(Object o) {
		return o != null;
	}

	public static boolean isSet(Path p) {
		return !isEmpty(p);
	}

	public static boolean isUnset(Path p) {
		return isEmpty(p);
	}

	/** True when the path is empty or names nothing that exists. */
	public static boolean isMissing(Path p) {
		return isEmpty(p) || !Files.exists(p);
	}

	public static boolean isMissing(File f) {
		return isEmpty(f) || !f.exists();
	}

	// ---------------------------------------------------------------- equality and defaults

	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean equal(boolean a, boolean b) {
		return a == b;
	}

	public static <T> boolean areEqual(Object a, T b) {
		return Objects.equals(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** Compares two texts, null-safe, with or without case. */
	public static boolean equalStrings(String a, String b, boolean caseSensitive) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/** Whether {@code text} equals {@code expected}, ignoring case when {@code ignoreCase}; trims both. */
	public static boolean matches(String text, String expected, boolean ignoreCase) {
		if (text == null || expected == null) {
			return text == expected;
		}
		String a = text.trim();
		String b = expected.trim();
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	public static boolean nearlyEqual(double a, double b, double epsilon) {
		return Math.abs(a - b) <= epsilon;
	}

	public static boolean isSameInstant(Date a, Date b) {
		return a != null && b != null && a.getTime() == b.getTime();
	}

	public static <T> T orDefault(T value, T fallback) {
		return value != null ? value : fallback;
	}

	public static <T> T firstNonNull(T value, T fallback) {
		return value != null ? value : fallback;
	}

	/** {@code getter} applied to {@code source}, or {@code fallback} when the source is null. */
	public static <S, R> R valueOr(S source, Function<? super S, ? extends R> getter, R fallback) {
		if (source == null) {
			return fallback;
		}
		R value = getter.apply(source);
		return value != null ? value : fallback;
	}

	public static <S, R> R mapOrDefault(S source, Function<? super S, ? extends R> getter, R fallback) {
		return valueOr(source, getter, fallback);
	}

	public static <S, R> R map(S source, Function<? super S, ? extends R> getter, R fallback) {
		return valueOr(source, getter, fallback);
	}

	/** The largest value of {@code getter} over the items, or {@code fallback} for none. */
	public static <T> int maxOf(Collection<? extends T> items, ToIntFunction<? super T> getter, int fallback) {
		if (isEmpty(items)) {
			return fallback;
		}
		int max = Integer.MIN_VALUE;
		for (T item : items) {
			if (item != null) {
				max = Math.max(max, getter.applyAsInt(item));
			}
		}
		return max == Integer.MIN_VALUE ? fallback : max;
	}

	public static boolean unbox(Boolean value) {
		return value != null && value.booleanValue();
	}

	/** The value behind an optional, a supplier or a reference; anything else as it is. */
	public static Object unwrap(Object value) {
		if (value instanceof Optional<?> optional) {
			return optional.orElse(null);
		}
		if (value instanceof AtomicReference<?> reference) {
			return reference.get();
		}
		if (value instanceof java.lang.ref.Reference<?> reference) {
			return reference.get();
		}
		if (value instanceof Supplier<?> supplier) {
			return supplier.get();
		}
		return value;
	}

	/** {@code value} as a {@code type}, or null when it is not one (an exception if {@code strict}). */
	public static <T> T castTo(Object value, Class<T> type, boolean strict) {
		if (value == null) {
			return null;
		}
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		if (strict) {
			throw new ClassCastException(value.getClass().getName() + " -> " + type.getName());
		}
		return null;
	}

	public static <T> T cast(Object value, Class<T> type, boolean strict) {
		return castTo(value, type, strict);
	}

	/** Whether two values are equal (null-safe). */
	public static Boolean equalValues(Object a, Object b) {
		return Boolean.valueOf(Objects.equals(a, b));
	}

	/** The first key of the accessor that is a {@code type}, or null. */
	public static <T> T firstOf(Accessor accessor, Class<T> type) {
		return accessor == null ? null
				: accessor.keys().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	/** The closest enclosing component of that type, or null. */
	public static <T> T findAncestor(java.awt.Component component, Class<T> type) {
		for (java.awt.Component c = component; c != null; c = c.getParent()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		return null;
	}

	/** The items of both arrays, in order. */
	public static <T> T[] merge(T[] first, T[] second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		T[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/** The items that are {@code type}s, as a list of that type. */
	public static <T> List<T> castList(Collection<?> items, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				if (type.isInstance(item)) {
					result.add(type.cast(item));
				}
			}
		}
		return result;
	}

	/** The enum constant of that name (case-insensitive), or null. */
	public static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
		if (name == null) {
			return null;
		}
		for (E constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name.trim())) {
				return constant;
			}
		}
		return null;
	}

	public static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback) {
		return parseEnum(type, name, fallback);
	}

	/** The constants of an enum by name (case-insensitive). */
	public static <E extends Enum<E>> Map<String, E> enumMap(Class<E> type) {
		Map<String, E> map = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (E constant : type.getEnumConstants()) {
			map.put(constant.name(), constant);
		}
		return map;
	}

	/** The enum constant of that name (case-insensitive), or {@code fallback}. */
	public static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E fallback) {
		E value = toEnum(type, name);
		return value != null ? value : fallback;
	}

	// ---------------------------------------------------------------- lists

	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		return listOf(items);
	}

	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return listOf(items);
	}

	public static <T> T first(Collection<T> items) {
		if (isEmpty(items)) {
			return null;
		}
		Iterator<T> it = items.iterator();
		return it.next();
	}

	public static <T> T getFirst(Collection<T> items) {
		return first(items);
	}

	public static <T> T firstElement(Collection<T> items) {
		return first(items);
	}

	/** Keeps only the items the filter accepts; whether any was removed. */
	public static <T> boolean removeIf(Collection<T> items, Predicate<? super T> filter) {
		return items != null && items.removeIf(filter.negate());
	}

	// ---------------------------------------------------------------- point coordinates

	/** Writes the coordinates of a point (x, y, z; z = 0 for 2D points) into {@code out}. */
	private static boolean readCoordinates(Object p, double[] out) {
		if (p instanceof Tuple3Base t) {
			out[0] = t.getXDouble();
			out[1] = t.getYDouble();
			out[2] = t.getZDouble();
		} else if (p instanceof Tuple3d t) {
			out[0] = t.x;
			out[1] = t.y;
			out[2] = t.z;
		} else if (p instanceof Tuple3f t) {
			out[0] = t.x;
			out[1] = t.y;
			out[2] = t.z;
		} else if (p instanceof Point2 t) {
			out[0] = t.getX();
			out[1] = t.getY();
			out[2] = t.getZ();
		} else if (p instanceof Tuple2Base t) {
			out[0] = t.getXDouble();
			out[1] = t.getYDouble();
			out[2] = 0;
		} else if (p instanceof Tuple2d t) {
			out[0] = t.x;
			out[1] = t.y;
			out[2] = 0;
		} else if (p instanceof Tuple2f t) {
			out[0] = t.x;
			out[1] = t.y;
			out[2] = 0;
		} else if (p instanceof Point2D t) {
			out[0] = t.getX();
			out[1] = t.getY();
			out[2] = 0;
		} else if (p instanceof double[] a && a.length >= 2) {
			out[0] = a[0];
			out[1] = a[1];
			out[2] = a.length > 2 ? a[2] : 0;
		} else if (p instanceof float[] a && a.length >= 2) {
			out[0] = a[0];
			out[1] = a[1];
			out[2] = a.length > 2 ? a[2] : 0;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A reader that writes the x, y, z of an element of {@code items} into a {@code double[3]} and
	 * tells whether it could; null when the items are empty or their first element is no point.
	 */
	public static BiPredicate<Object, double[]> coordinateReader(Iterable<?> items) {
		if (items == null) {
			return null;
		}
		double[] probe = new double[3];
		for (Object item : items) {
			if (item != null) {
				return readCoordinates(item, probe) ? CollectionUtil::readCoordinates : null;
			}
		}
		return null;
	}

	public static BiPredicate<Object, double[]> getCoordinateReader(Iterable<?> items) {
		return coordinateReader(items);
	}

	public static BiPredicate<Object, double[]> predicateFor(Iterable<?> items) {
		return coordinateReader(items);
	}

	public static BiPredicate<Object, double[]> matchingPredicate(Iterable<?> items) {
		return coordinateReader(items);
	}

	public static BiPredicate<Object, double[]> extractorFor(Iterable<?> items) {
		return coordinateReader(items);
	}

	public static BiPredicate<Object, double[]> toPredicate(Iterable<?> items) {
		return coordinateReader(items);
	}

	// ---------------------------------------------------------------- numbers

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The long as an int, saturated at the int range. */
	public static int toInt(long value) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}

	public static double toDouble(int value) {
		return value;
	}

	/** Parses a number written with a dot or a comma as decimal separator. */
	public static double parseDouble(String text) {
		return Double.parseDouble(text.trim().replace(',', '.'));
	}

	/** Sets ({@code status}) or clears the bits of {@code mask} in {@code value}. */
	public static int setMask(int value, int mask, boolean status) {
		return status ? value | mask : value & ~mask;
	}

	/** Big-endian bytes of an int. */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** The int of four big-endian bytes. */
	public static int bytesToInt(byte[] b) {
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	/** The unsigned value of the first {@code size} bytes, big-endian. */
	public static long bytesToLong(byte[] b, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	/** A counting stream over the remaining bytes of the buffer (the buffer itself is not moved). */
	public static CountingDataInputStream countingStream(ByteBuffer buffer) {
		ByteBuffer view = buffer.duplicate();
		byte[] bytes = new byte[view.remaining()];
		view.get(bytes);
		return new CountingDataInputStream(new ByteArrayInputStream(bytes));
	}

	// ---------------------------------------------------------------- text

	/** Formats a {@link MessageFormat} pattern; arguments without a place are appended. */
	public static String format(String pattern, Object... args) {
		if (pattern == null) {
			return "";
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		MessageFormat format = new MessageFormat(pattern, Locale.getDefault());
		StringBuilder text = new StringBuilder(format.format(args));
		for (int i = format.getFormatsByArgumentIndex().length; i < args.length; i++) {
			text.append(' ').append(args[i]);
		}
		return text.toString();
	}

	public static String formatMessage(String pattern, Object... args) {
		return format(pattern, args);
	}

	/** A number with the default number of decimals (3). */
	public static String format(Double value) {
		return value == null ? "" : format(value.doubleValue(), 3);
	}

	public static String format(float value) {
		return format(value, 3);
	}

	/** A number with {@code digits} decimals in the current locale. */
	public static String format(double value, int digits) {
		return format(value, digits, false);
	}

	/** A number with {@code digits} decimals in the current locale, with or without grouping. */
	public static String format(double value, int digits, boolean grouping) {
		DecimalFormat format = new DecimalFormat("0", symbols);
		format.setMinimumFractionDigits(Math.max(digits, 0));
		format.setMaximumFractionDigits(Math.max(digits, 0));
		format.setGroupingUsed(grouping);
		format.setGroupingSize(3);
		return format.format(value);
	}

	/** A length with its unit symbol. */
	public static String format(double value, Unit unit) {
		return format(value, 3) + (unit == null ? "" : " " + unit.getLabel());
	}

	/** The coordinates of a point with {@code digits} decimals, separated by spaces. */
	public static String format(Object point, int digits) {
		double[] xyz = new double[3];
		if (point == null || !readCoordinates(point, xyz)) {
			return String.valueOf(point);
		}
		return format(xyz[0], digits) + " " + format(xyz[1], digits) + " " + format(xyz[2], digits);
	}

	public static String formatDecimal(double value, int digits) {
		return format(value, digits);
	}

	/** A number with at most {@code digits} decimals, locale-independent (for arguments and files). */
	public static String formatNumber(double value, int digits) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setMaximumFractionDigits(Math.max(digits, 0));
		format.setGroupingUsed(false);
		return format.format(value);
	}

	/** A byte count in B, KB, MB, GB or TB. */
	public static String formatBytes(long bytes) {
		if (Math.abs(bytes) < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB", "PB" };
		double value = bytes;
		int unit = -1;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return format(value, 1) + " " + units[unit];
	}

	public static String formatSize(long bytes) {
		return formatBytes(bytes);
	}

	/** {@code value}, given in {@code unit}, with {@code digits} decimals and the unit symbol. */
	public static String formatWithUnit(double value, int digits, Unit unit) {
		return unit == null ? format(value, digits) : unit.format(value, digits);
	}

	/** The bit mask of the constants: bit {@code ordinal()} for each. */
	public static int toMask(Enum<?>... values) {
		int mask = 0;
		for (Enum<?> value : values) {
			mask |= 1 << value.ordinal();
		}
		return mask;
	}

	public static String join(double x, double y, double z, String separator) {
		return formatNumber(x, 6) + separator + formatNumber(y, 6) + separator + formatNumber(z, 6);
	}

	public static String join(Tuple3d point, String separator) {
		return point == null ? "" : join(point.x, point.y, point.z, separator);
	}

	public static String join(double[] values, String separator) {
		if (values == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(separator);
			}
			text.append(formatNumber(values[i], 6));
		}
		return text.toString();
	}

	public static String join(String separator, Iterable<?> items) {
		StringBuilder text = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (text.length() > 0) {
					text.append(separator);
				}
				text.append(item);
			}
		}
		return text.toString();
	}

	public static String join(String separator, Object[] items) {
		return items == null ? "" : join(separator, Arrays.asList(items));
	}

	/** The items separated by {@code separator} (numbers without locale). */
	public static String join(Iterable<?> items, String separator) {
		StringBuilder text = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (text.length() > 0) {
					text.append(separator);
				}
				text.append(item instanceof Number n ? formatNumber(n.doubleValue(), 6) : String.valueOf(item));
			}
		}
		return text.toString();
	}

	/** The items separated by commas. */
	public static String join(Iterable<?> items) {
		return join(", ", items);
	}

	/** #rrggbb (with alpha as #rrggbbaa when the colour is not opaque). */
	public static String toHexString(Color color) {
		if (color == null) {
			return "";
		}
		String rgb = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
		return color.getAlpha() == 255 ? rgb : rgb + String.format("%02x", color.getAlpha());
	}

	/** Composed (NFC), trimmed text; empty for null. */
	public static String normalize(String text) {
		return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFC).trim();
	}

	/** The text without control characters and characters that a file name can't hold. */
	public static String clean(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isISOControl(c) && "\\/:*?\"<>|".indexOf(c) < 0) {
				out.append(c);
			}
		}
		return out.toString().trim();
	}

	// ---------------------------------------------------------------- resources, files, processes

	/** An icon from the class path, or null when there is no such resource. */
	public static Icon loadIcon(String name) {
		if (isEmpty(name)) {
			return null;
		}
		String path = name.startsWith("/") ? name.substring(1) : name;
		URL url = CollectionUtil.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * Makes sure the folder of an output file exists and, when {@code replace}, removes an earlier
	 * file of that name.
	 */
	public static void prepareOutput(Path directory, String fileName, boolean replace) {
		try {
			Files.createDirectories(directory);
			if (replace) {
				Files.deleteIfExists(directory.resolve(fileName));
			}
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
		}
	}

	/** Starts an outside program with the given arguments, without waiting for it. */
	public static Process run(String command, String[] args) {
		List<String> line = new ArrayList<>();
		line.add(command);
		if (args != null) {
			line.addAll(Arrays.asList(args));
		}
		try {
			return new ProcessBuilder(line).inheritIO().start();
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(Log.format(e));
			return null;
		}
	}

	/** The object to synchronise on: the context when there is one, else the owner. */
	public static Object lockOn(AppContext context, Object owner) {
		return context != null ? context : owner;
	}
}
