package unnamed;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Makes the keys of the properties of a document that a form shows: each key reads its value
 * from the document, writes it back, and says whether its entry is enabled, read-only or hidden.
 */
public final class PropertyKeyFactory {

	private PropertyKeyFactory() {
	}

	/**
	 * A property key bound to the accessors of a document.
	 *
	 * @param <D> the type of the document
	 * @param <V> the type of the value
	 */
	public static final class BoundKey<D, V> implements PropertyKey3 {
		private final PropertyType type;
		private final String name;
		private final Function<D, V> getter;
		private final BiConsumer<D, V> setter;
		private final Function<D, AccessMode> status;

		BoundKey(PropertyType type, String name, Function<D, V> getter, BiConsumer<D, V> setter,
				Function<D, AccessMode> status) {
			this.type = type;
			this.name = name;
			this.getter = getter;
			this.setter = setter;
			this.status = status;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public PropertyType getType() {
			return type;
		}

		public V get(D document) {
			return getter.apply(document);
		}

		public void set(D document, V value) {
			setter.accept(document, value);
		}

		/**
		 * @return how the entry of the key is shown for the document
		 */
		public AccessMode getStatus(D document) {
			return status.apply(document);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static <D, V> BoundKey<D, V> create(PropertyType type, String name, Function<D, V> getter,
			BiConsumer<D, V> setter, Function<D, AccessMode> status) {
		return new BoundKey<>(type, name, getter, setter, status);
	}
}
