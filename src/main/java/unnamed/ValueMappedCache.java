package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * A cache of values made from the values of another cache, under the same keys.
 */
final class ValueMappedCache<TKey, TData, UData> extends BaseCache<TKey, UData> {

	private final @TypeUseAnnotation AbstractCache<TKey, TData> parent;
	private final @TypeUseAnnotation BiFunction<TKey, TData, UData> transform;

	ValueMappedCache(@TypeUseAnnotation AbstractCache<TKey, TData> parent, CacheRegistry host, Class<UData> dataType,
			@TypeUseAnnotation BiFunction<TKey, TData, UData> transform) {
		super(host, parent.store.getKeyType(), dataType);
		this.parent = Objects.requireNonNull(parent);
		this.transform = Objects.requireNonNull(transform);
	}

	@Override
	public boolean isAllowed(@TypeUseMarker TKey key) {
		return parent.isAllowed(key);
	}

	@Override
	protected UData loadValue(TKey key) throws InterruptedException, IOException, ExecutionException {
		try {
			return transform.apply(key, parent.get(key));
		} catch (InvalidKeyException2 e) {
			throw new IOException(e);
		}
	}

	@Override
	protected String describeKey(@TypeUseAnnotation TKey key) {
		return parent.describeKey(key);
	}
}
