package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Thrown when a cache or cache source is asked for a key it can not load.
 */
public class InvalidKeyException2 extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient @TypeUseMarker Object source;
	private final transient @TypeUseMarker Object key;

	public InvalidKeyException2(@TypeUseAnnotation AbstractCache<?, ?> cache, @TypeUseMarker Object key) {
		this(cache == null ? String.valueOf(key) : cache.describeKey(cast(key)), cache, key);
	}

	public InvalidKeyException2(@TypeUseMarker String message, @TypeUseMarker Object source, @TypeUseMarker Object key) {
		super(message);
		this.source = source;
		this.key = key;
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object key) {
		return (T) key;
	}

	/**
	 * The cache or cache source that refused the key.
	 */
	public @TypeUseMarker Object getSource() {
		return source;
	}

	public @TypeUseMarker Object getKey() {
		return key;
	}
}
