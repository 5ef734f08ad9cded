package unnamed;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import annotations2.TypeUseMarker;

/**
 * Interest in the data of one key of a cache: while it is registered, the cache keeps the data.
 */
public interface CacheListener<TData> {

	/**
	 * The data, loaded on this thread if needed.
	 */
	TData load() throws InvalidKeyException2, InterruptedException, ExecutionException, IOException;

	/**
	 * The data, loaded in the cache's pool if needed.
	 */
	CompletableFuture<TData> getAsync();

	/**
	 * The data, loaded on this thread if needed; null instead of an error, logged when warnings is
	 * set.
	 */
	@TypeUseMarker TData getSafely(boolean warnings);

	/**
	 * The data if the cache holds it now, without loading.
	 */
	@TypeUseMarker TData getIfPresent();

	/**
	 * Ends this interest, so the cache may drop the data.
	 */
	void removeListener();

	boolean isCached();

	boolean isAllowed();

	/**
	 * Stores data for the key.
	 *
	 * @return the data stored before
	 */
	@TypeUseMarker TData store(@TypeUseMarker TData value);

	/**
	 * Whether this interest is registered with the cache.
	 */
	boolean hasListener();
}
