package unnamed;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The display options of quantities: the locale of numbers, the precision level of each kind of
 * quantity, and the observers told when the options of a kind change. It also makes the measures
 * of lengths, angles and areas in their base units.
 */
@SuppressWarnings("deprecation")
public final class Options {

	private static final Map<Object, List<Observer>> observers = new HashMap<>();
	private static final Map<Category4, Integer> levels = new EnumMap<>(Category4.class);
	private static Locale locale = Locale.getDefault();
	private static Locale fallbackLocale = Locale.getDefault();

	private Options() {
	}

	// ---------------------------------------------------------------- measures

	/** A length in metres. */
	public static Measure<Quantity> forLinear(float metres) {
		return new Measure<>(Unit.METRE, metres);
	}

	/** An angle in radians. */
	public static Measure<Quantity> forRadial(float radians) {
		return new Measure<>(RadialPivot.RADIAN, radians);
	}

	/** An area in the given unit. */
	public static Measure<Quantity> forArea(SquareMetreUnit unit, double value) {
		return new Measure<>(unit, value);
	}

	// ---------------------------------------------------------------- locales

	/** The locale of numbers and texts. */
	public static Locale getLocale() {
		return locale;
	}

	public static void setLocale(Locale value) {
		locale = value == null ? Locale.getDefault() : value;
		Locale.setDefault(Locale.Category.FORMAT, locale);
	}

	/** Sets the locale of numbers and texts and the fallback locale. */
	public static void setLocales(Locale value) {
		setLocale(value);
		setFallbackLocale(value);
	}

	/** The locale used when a text has no translation for the current one. */
	public static Locale getFallbackLocale() {
		return fallbackLocale;
	}

	public static void setFallbackLocale(Locale value) {
		fallbackLocale = value == null ? Locale.getDefault() : value;
	}

	// ---------------------------------------------------------------- precision levels

	/** The precision level (decimals) of a kind of quantity; null when it follows the default. */
	public static synchronized Integer levelFor(Category4 kind) {
		return kind == null ? null : levels.get(kind);
	}

	/** Sets (or, with null, clears) the precision level of a kind and tells its observers. */
	public static void setLevel(Category4 kind, Integer level) {
		if (kind == null) {
			return;
		}
		synchronized (Options.class) {
			if (level == null) {
				levels.remove(kind);
			} else {
				levels.put(kind, level);
			}
		}
		notifyObservers(kind);
	}

	/** A level as text; "" for the default level or when there is no kind. */
	public static String format(Integer level, boolean hasKind) {
		return level == null || !hasKind ? "" : level.toString();
	}

	// ---------------------------------------------------------------- observers

	/** Registers {@code observer} for each of the kinds. */
	public static void addObserver2(Observer observer, Category4... kinds) {
		for (Category4 kind : kinds) {
			addObserver(observer, kind);
		}
	}

	/** Registers {@code observer} for the options of {@code key} (a kind, or its observable). */
	public static synchronized void addObserver(Observer observer, Object key) {
		List<Observer> list = observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public static synchronized void removeObserver(Observer observer, Object key) {
		List<Observer> list = observers.get(key);
		if (list != null) {
			list.remove(observer);
		}
	}

	/** Tells the observers of a kind that its options changed. */
	public static void notifyObservers(Category4 kind) {
		List<Observer> list;
		synchronized (Options.class) {
			list = observers.get(kind);
		}
		if (list != null) {
			for (Observer observer : list) {
				observer.update(null, kind);
			}
		}
	}
}
