/*
 * Loads cache values from streams: the key source checks and describes keys and asynchronously
 * opens an input stream for a key, and the value reader turns that stream into the data value that
 * fetchAsync delivers.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

final class StreamingCache<TKey, TData> extends BaseCache<TKey, TData> {

	@TypeUseAnnotation
	private final CacheSource<TKey> keySource;

	@TypeUseAnnotation
	private final StreamReader<TData> valueReader;

	StreamingCache(CacheRegistry host,
			Class<TKey> keyType,
			Class<TData> dataType,
			CacheSource<TKey> keySource,
			StreamReader<TData> valueReader) {
		super(host, keyType, dataType);
		this.keySource = Objects.requireNonNull(keySource);
		this.valueReader = valueReader;
	}

	@Override
	public boolean isAllowed(TKey key) {
		return keySource.isAllowed(key);
	}

	@Override
	protected String describeKey(TKey key) {
		return keySource.describeKey(key);
	}

	@Override
	protected CompletableFuture<TData> fetchAsync(TKey key) {
		CompletableFuture<TData> result = new CompletableFuture<>();

		try {
			CompletableFuture<InputStream> input = keySource.fetchAsync(key);

			input.thenAccept(stream -> {
				// The stream is closed once reading ends, and an IOException from the read
				// completes the result exceptionally instead of escaping the callback.
				try(InputStream is = stream) {
					result.complete(valueReader.read(is));
				} catch (IOException e) {
					result.completeExceptionally(e);
				}
			});
		} catch (InvalidKeyException2 e) {
			// A key the source rejects while opening the stream is reported through an already
			// failed future rather than thrown.
			return CompletableFuture.failedFuture(e);
		}

		return result;
	}
}
