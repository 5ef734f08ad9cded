package unnamed;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Makes attributes of an object from the functions that read, write and enable them.
 */
public final class AttributeFactory {

	private AttributeFactory() {
	}

	/**
	 * An attribute of objects of type {@code D}.
	 *
	 * @param kind the kind of value
	 * @param name the name of the attribute
	 * @param getter reads the value from an object
	 * @param setter writes the value to an object
	 * @param state tells whether the attribute of an object can be edited
	 */
	public static <D, V> Attribute<D, V> create(AttributeKind kind, String name, Function<D, V> getter,
			BiConsumer<D, V> setter, Function<D, AttributeState> state) {
		return new Attribute<>(kind, name, getter, setter, state);
	}

	/**
	 * An attribute of objects of type {@code D} holding values of type {@code V}.
	 */
	public static final class Attribute<D, V> implements AttributeHolder {

		private final AttributeKind kind;
		private final String name;
		private final Function<D, V> getter;
		private final BiConsumer<D, V> setter;
		private final Function<D, AttributeState> state;

		Attribute(AttributeKind kind, String name, Function<D, V> getter, BiConsumer<D, V> setter,
				Function<D, AttributeState> state) {
			this.kind = Objects.requireNonNull(kind);
			this.name = name;
			this.getter = Objects.requireNonNull(getter);
			this.setter = Objects.requireNonNull(setter);
			this.state = Objects.requireNonNull(state);
		}

		public AttributeKind getKind() {
			return kind;
		}

		public String getName() {
			return name;
		}

		/** The value of the attribute of the object. */
		public V get(D object) {
			return getter.apply(object);
		}

		/**
		 * Writes the value to the object.
		 *
		 * @return false when the attribute of the object cannot be edited (nothing is written)
		 */
		public boolean set(D object, V value) {
			if (getState(object) != AttributeState.ENABLED) {
				return false;
			}
			setter.accept(object, value);
			return true;
		}

		public AttributeState getState(D object) {
			return state.apply(object);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
