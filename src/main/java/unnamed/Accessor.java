package unnamed;

import java.util.Objects;
import java.util.Observer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Something whose properties can be listed, read, written and observed by key, and shown as a form of
 * controls. The storage is {@link #read(PropertyKey3)} and {@link #write(PropertyKey3, Object, boolean)} (or
 * {@link #getValue(PropertyKey3)} and {@link #setValue(PropertyKey3, Object, boolean)} overridden directly);
 * a key that is a {@link ValueProvider} computes its value from the accessor itself, and a {@link ValueRule}
 * also takes the values written to it.
 */
public interface Accessor extends Source {
	/** An accessor without properties. */
	Accessor DEFAULT = new EmptyOption();

	/** The keys of the properties this accessor holds. */
	Stream<PropertyKey3> keys();

	/** The title shown above the accessor's form. */
	String getTitle();

	/** The controls of the accessor's form, one for each key. */
	default ComponentHost2[] getOptions() {
		return PropertyType.fieldsFor(keys().toArray(PropertyKey3[]::new), this);
	}

	/** The stored value of {@code key}, or null. */
	default Object read(PropertyKey3 key) {
		return null;
	}

	/** Stores the value of {@code key}; false when the accessor does not store that key. */
	default boolean write(PropertyKey3 key, Object value, boolean notify) {
		return false;
	}

	/** The value of {@code key}: computed by the key when it is a value provider, else the stored one. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	default Object getValue(PropertyKey3 key) {
		if (key instanceof ValueProvider) {
			return ((ValueProvider) key).getValue(this);
		}
		return read(key);
	}

	/**
	 * Sets the value of {@code key}; when {@code notify} is set and the value changed, {@link #onEvent} is
	 * called with the former value.
	 *
	 * @return whether the value was taken
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	default boolean setValue(PropertyKey3 key, Object value, boolean notify) {
		Object oldValue = getValue(key);
		boolean written = key instanceof ValueRule ? ((ValueRule) key).accepts(this, value, notify)
				: write(key, value, notify);
		if (written && notify && !Objects.equals(oldValue, value)) {
			onEvent(key, oldValue, true);
		}
		return written;
	}

	/** How the property {@code key} may be used, given the value it would take. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	default AccessMode getAccess(PropertyKey3 key, Object value) {
		if (key instanceof ValueProvider) {
			return ((ValueProvider) key).getAccess(this);
		}
		return AccessMode.ENABLED;
	}

	/**
	 * Called after the property {@code key} changed from {@code oldValue}.
	 *
	 * @return whether the change was a real one (the value differs from the former value)
	 */
	default boolean onEvent(PropertyKey3 key, Object oldValue, boolean propertyChanged) {
		return propertyChanged && !Objects.equals(oldValue, getValue(key));
	}

	/** Registers an observer of the property {@code key}; an accessor without observers ignores it. */
	default void addObserver(PropertyKey3 key, Observer observer) {
	}

	/** Removes an observer registered with {@link #addObserver(PropertyKey3, Observer)}. */
	default void removeObserver(PropertyKey3 key, Observer observer) {
	}

	/** Tells the observers of {@code key} about {@code value}; an accessor without observers has none to tell. */
	default void notifyObservers(PropertyKey3 key, Object value) {
	}

	/** Same as {@link #getValue(PropertyKey3)}. */
	default Object get(PropertyKey3 key) {
		return getValue(key);
	}

	/** Same as {@link #setValue(PropertyKey3, Object, boolean)}. */
	default boolean set(PropertyKey3 key, Object value, boolean notify) {
		return setValue(key, value, notify);
	}

	/** Same as {@link #getValue(PropertyKey3)}. */
	default Object getPropertyValue(PropertyKey3 key) {
		return getValue(key);
	}

	/** Same as {@link #getValue(PropertyKey3)}. */
	default Object getAttribute(PropertyKey3 key) {
		return getValue(key);
	}

	/** Same as {@link #getAccess(PropertyKey3, Object)}. */
	default AccessMode queryAccess(PropertyKey3 key, Object value) {
		return getAccess(key, value);
	}

	/** The value of {@code key} as text; "" when it has none. */
	default String formatValue(PropertyKey3 key) {
		Object value = getValue(key);
		return value == null ? "" : ColorFormat.format(value);
	}

	/** The title and the values of the accessor's properties, one per line. */
	default String describe() {
		StringBuilder b = new StringBuilder(String.valueOf(getTitle()));
		keys().forEach(key -> b.append('\n').append(key).append('=').append(getValue(key)));
		return b.toString();
	}

	/**
	 * A property key named {@code name} whose value is read with {@code getter}, written with {@code setter} and
	 * whose access is given by {@code access}.
	 */
	static <P extends Accessor, V> PredicatedProperty<P, V> create(PropertyType type, String name,
			Function<P, V> getter, BiPredicate<P, V> setter, Function<P, AccessMode> access) {
		return new PredicatedProperty<>(type, name, getter, setter, access);
	}

	/** Same as {@link #create}. */
	static <P extends Accessor, V> PredicatedProperty<P, V> of(PropertyType type, String name,
			Function<P, V> getter, BiPredicate<P, V> setter, Function<P, AccessMode> access) {
		return create(type, name, getter, setter, access);
	}

	/** A read-only property key named {@code name} whose value is read with {@code getter}. */
	static <P extends Accessor, V> PredicatedProperty<P, V> createReadOnly(PropertyType type, String name,
			Function<P, V> getter) {
		return create(type, name, getter, (p, v) -> false, p -> AccessMode.READ_ONLY);
	}
}
