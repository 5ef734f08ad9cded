package unnamed;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import annotations2.TypeUseAnnotation;

/**
 * A cache that loads either on the calling thread or in the registry's pool: subclasses implement
 * one of {@link #loadValue(Object)} and {@link #fetchAsync(Object)}, and the other follows.
 */
public abstract class BaseCache<TKey, TData> extends AbstractCache<TKey, TData> {

	protected BaseCache(@TypeUseAnnotation CacheRegistry host, @TypeUseAnnotation Class<TKey> keyType,
			@TypeUseAnnotation Class<TData> dataType) {
		super(host, keyType, dataType);
	}

	/**
	 * Loads in the registry's pool through {@link #loadValue(Object)}.
	 */
	@Override
	protected CompletableFuture<TData> fetchAsync(TKey key) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return loadValue(key);
			} catch (IOException | ExecutionException e) {
				throw new CompletionException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CompletionException(e);
			}
		}, getHost().getExecutor());
	}

	/**
	 * Loads by waiting for {@link #fetchAsync(Object)}.
	 */
	@Override
	protected TData loadValue(TKey key) throws InterruptedException, IOException, ExecutionException {
		return fetchAsync(key).get();
	}

	@Override
	protected boolean isSizeTracked() {
		return true;
	}
}
