package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * A cache reading each value from the stream of a cache source, on the loading thread; without a
 * source it only holds what is put into it.
 */
final class SimpleCache<TKey, TData> extends BaseCache<TKey, TData> {

	private final @TypeUseMarker CacheSource<TKey> keySource;
	private final @TypeUseMarker StreamReader<TData> valueReader;

	SimpleCache(CacheRegistry host, Class<TKey> keyType, Class<TData> dataType, @TypeUseMarker CacheSource<TKey> keySource,
			@TypeUseMarker StreamReader<TData> valueReader) {
		super(host, keyType, dataType);
		this.keySource = keySource;
		this.valueReader = valueReader;
	}

	SimpleCache(CacheRegistry host, Class<TKey> keyType, Class<TData> dataType) {
		this(host, keyType, dataType, null, null);
	}

	@Override
	public boolean isAllowed(@TypeUseMarker TKey key) {
		return key != null && keySource != null && keySource.isAllowed(key);
	}

	@Override
	protected @TypeUseAnnotation TData loadValue(TKey key) throws InterruptedException, IOException, ExecutionException {
		if (keySource == null) {
			throw new IOException(new InvalidKeyException2(this, key));
		}
		CompletableFuture<InputStream> input;
		try {
			input = keySource.fetchAsync(key);
		} catch (InvalidKeyException2 e) {
			throw new IOException(e);
		}
		try (InputStream stream = input.get()) {
			return valueReader.read(stream);
		}
	}

	@Override
	protected String describeKey(@TypeUseAnnotation TKey key) {
		return keySource == null ? String.valueOf(key) : keySource.describeKey(key);
	}
}
