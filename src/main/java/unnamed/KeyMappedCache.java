package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * A cache of the values of another cache, under keys mapped to that cache's keys.
 */
final class KeyMappedCache<UKey, TKey, TData> extends BaseCache<UKey, TData> {

	private final @TypeUseAnnotation AbstractCache<TKey, TData> parent;
	private final @TypeUseAnnotation Function<UKey, TKey> mapping;

	KeyMappedCache(@TypeUseAnnotation AbstractCache<TKey, TData> parent, CacheRegistry host, Class<UKey> keyType, Class<TData> dataType,
			@TypeUseAnnotation Function<UKey, TKey> mapping) {
		super(host, keyType, dataType);
		this.parent = Objects.requireNonNull(parent);
		this.mapping = Objects.requireNonNull(mapping);
	}

	@Override
	public boolean isAllowed(@TypeUseMarker UKey key) {
		return key != null && parent.isAllowed(mapping.apply(key));
	}

	@Override
	protected TData loadValue(UKey key) throws InterruptedException, IOException, ExecutionException {
		try {
			return parent.get(mapping.apply(key));
		} catch (InvalidKeyException2 e) {
			throw new IOException(e);
		}
	}

	@Override
	protected boolean isSizeTracked() {
		return false;
	}

	@Override
	protected String describeKey(@TypeUseAnnotation UKey key) {
		return parent.describeKey(mapping.apply(key));
	}
}
