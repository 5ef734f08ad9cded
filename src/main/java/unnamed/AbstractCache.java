package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jogamp.java3d.Texture;

public abstract class AbstractCache<TKey, TData> implements CacheAccess<TKey, TData> {

	@TypeUseAnnotation
	final TypedCache<TKey, TData> store;

	@TypeUseAnnotation
	final CacheRegistry host;

	private static boolean debug;

	private static final String[] messages;

	// Decodes the message texts from two packed parts
	static {
		String[] decoded = new String[4];
		int count = 0;
		setDebug(false);
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '*';
		int offset = -1;
		int seed = 74;
		boolean lastPart = false;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int length = chars.length;
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 50; break;
					case 1: mask = 56; break;
					case 2: mask = 36; break;
					case 3: mask = 91; break;
					case 4: mask = 1; break;
					case 5: mask = 86; break;
					default: mask = 118; break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\\';
			offset = -1;
			seed = 6;
			lastPart = true;
		}
		messages = decoded;
	}

	public AbstractCache(@TypeUseAnnotation CacheRegistry host,
			@TypeUseAnnotation Class<TKey> keyType,
			@TypeUseAnnotation Class<TData> dataType) {

		this.host = Objects.requireNonNull(host);
		this.store = host.findOrCreateCache(keyType, dataType);
	}

	protected CacheRegistry getHost() { return host; }

	/** Blocking access */
	@TypeUseAnnotation
	protected final TData get(@TypeUseAnnotation TKey key, @TypeUseMarker CacheListener<TData> listener)
			throws InvalidKeyException2, InterruptedException, ExecutionException, IOException {
		var data = getIfPresent(key);
		if(data!=null)
			return data;

		if(!isAllowed(key))
			throw new InvalidKeyException2(this, key);

		return loadAndStore(key, listener);
	}

	protected final TData loadAndStore(TKey key, CacheListener<TData> listener)
			throws InterruptedException, ExecutionException, InvalidKeyException2, IOException {
		var entry = getSlot(key);
		TData data;
		CompletableFuture<TData> future;
		synchronized (entry) {
			future = entry.getFuture();
			if(future!=null)
				return future.get(); // Already loading, wait for completion

			// Put a future in place to warn all other concurrent threads
			future = entry.createFuture();
		}

		try {
			data = loadValue(key);
		} catch (Throwable e) {
			entry.replace(null, null); // clears the failed future, so a later get loads again
			future.completeExceptionally(e);
			throw e;
		}

		if(listener==null) {
			listener = newRequest(key);
		}
		store(key, data, listener);

		future.complete(data);

		return data;
	}

	@Override
	public final TData get(@TypeUseAnnotation TKey key)
			throws InvalidKeyException2, InterruptedException, ExecutionException, IOException {
		return get(key, null);
	}

	@Override
	public final @TypeUseAnnotation CompletableFuture<TData> getAsync(@TypeUseAnnotation TKey key) {
		return loadAsync(key, null);
	}

	protected final CompletableFuture<TData> loadAsync(TKey key, PendingRequest request) {
		TData data = getIfPresent(key);
		if(data!=null)
			return CompletableFuture.completedFuture(data);

		if(!isAllowed(key))
			return CompletableFuture.failedFuture(new InvalidKeyException2(this, key));

		return startLoad(key, request);
	}

	final synchronized CompletableFuture<TData> startLoad(TKey key, @TypeUseMarker PendingRequest request) {
		// Request new load of the desired key, unless we already have a pending future, in which case
		// we'll just use that same future
		var entry = getSlot(key);
		CompletableFuture<TData> loader, future;

		synchronized (entry) {
			future = entry.getFuture();
			if(future!=null)
				return future;

			// Put a future in place to warn all other concurrent threads
			future = entry.createFuture();
		}

		loader = fetchAsync(key);

		loader.
			thenApply(data -> {
				store(key, data, request);
				return data;
			})
			.exceptionally(e -> {
				entry.replace(null, null); // clears the failed future, so a later request loads again
				WrappedRuntimeException.wrap(messages[1], e, new Exception());
				return null;
			})
			// Finally trigger completion of the future
			.thenAccept(future::complete);

		return future;
	}

	/** Starts loading the data for the given key asynchronously. */
	protected abstract CompletableFuture<TData> fetchAsync(TKey key);

	public final <UData> AbstractCache<TKey, UData> mapValues(Class<UData> type, BiFunction<TKey, TData, UData> transform) {
		return new ValueMappedCache<>(this, getHost(), type, transform);
	}

	public <UKey> AbstractCache<UKey, TData> mapKeys(Class<UKey> keyType, Function<UKey, TKey> mapping) {
		return new KeyMappedCache<>(this, getHost(), keyType, store.getDataType(), mapping);
	}

	protected PendingRequest newRequest(TKey key) {
		return new PendingRequest(this, key);
	}

	public boolean isCached(@TypeUseAnnotation TKey key) {
		return store.isPresent(this, key);
	}

	void validateRequest(@TypeUseMarker CacheListener<TData> listener) {
		if(listener instanceof @TypeUseMarker PendingRequest r && !r.isOwnedBy(this)) {
			throw new IllegalArgumentException(messages[0]);
		}
	}

	public @TypeUseMarker TData getIfPresent(@TypeUseAnnotation TKey key) {
		return store.getValue(this, key);
	}

	/** Creates a {@link PendingRequest} for the given key that describes a
	 * desire to listen in on the content of the identified resource.
	 */
	@Override
	@TypeUseAnnotation
	public CacheListener<TData> request(@TypeUseAnnotation TKey key) {
		PendingRequest request = new PendingRequest(this, key);
		getSlot(key).addListener(request);
		return request;
	}

	/** Reports whether there is an active request for the given key, without
	 * loading it or anything in response to this query.
	 */
	protected boolean isPending(@TypeUseAnnotation TKey key) {
		CacheSlot<TKey, TData> entry = findSlot(key);
		return entry==null ? false : entry.hasListeners();
	}

	@TypeUseAnnotation
	protected CacheSlot<TKey, TData> getSlot(@TypeUseAnnotation TKey key) {
		return store.getOrCreateEntry(this, key);
	}

	@TypeUseMarker
	protected CacheSlot<TKey, TData> findSlot(@TypeUseAnnotation TKey key) {
		return store.getEntry(this, key);
	}

	public CacheListener<TData> put(@TypeUseAnnotation TKey key, @TypeUseMarker TData data) {
		var request = request(key);
		store(key, data, request);
		return request;
	}

	protected TData store(@TypeUseAnnotation TKey key, @TypeUseMarker TData data,
			@TypeUseMarker CacheListener<TData> listener) {
		validateRequest(listener);
		return store.putValue(this, key, data, listener);
	}

	/** Reports whether data may be loaded for the given key. Note that implementations of this
	 * method will have to validate input themselves!
	 */
	public abstract boolean isAllowed(@TypeUseMarker TKey key);

	/** Actual data loader */
	protected abstract @TypeUseAnnotation TData loadValue(TKey key) throws InterruptedException, IOException, ExecutionException;

	protected abstract boolean isSizeTracked();

	protected final long sizeOf(@TypeUseAnnotation TData value) { return estimateSize(store.getDataType(), value); }

	/** Loads data without throwing checked exceptions. Errors optionally get logged
	 * and result in {@code null}; an interruption restores the thread's interrupt flag.
	 */
	public final @TypeUseMarker TData getSafely(@TypeUseAnnotation TKey key, boolean warnings) {
		try {
			return get(key);
		} catch (InvalidKeyException2 | IOException | ExecutionException e) {
			if(warnings) {
				Log.LOG.error(Log.describe(e, messages[3]+toString()));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return null;
	}

	/** Naively estimates the data's size, based on a set of known data types.
	 * Assumes every Java object to have at least 8 bytes of storage.
	 */
	static <UData> long estimateSize(@TypeUseAnnotation Class<UData> dataType, @TypeUseMarker UData data) {
		if(data==null) return 0L;

		if(dataType==String.class && data instanceof String)
			return ((String)data).getBytes().length;

		if(dataType==BufferedImage.class && data instanceof BufferedImage)
			return ImageUtil.estimateBytes((BufferedImage) data);

		if(dataType==Texture.class && data instanceof Texture) {
			Texture texture = (Texture) data;
			return 8;
		}

		if(dataType==byte[].class && data instanceof byte[])
			return ((byte[])data).length;

		if(dataType==Double.class && data instanceof Double)
			return 8;

		// Just assume every object takes at least 8 bytes of memory
		if(dataType==Object.class)
			return 8;

		// Unsupported data type
		throw new IllegalArgumentException(messages[2]);
	}

	@TypeUseAnnotation
	protected abstract String describeKey(@TypeUseAnnotation TKey key);

	protected static AbstractCache<MonitorToken, Object> createObjectCache() {
		return new ObjectCache(CacheRegistry.INSTANCE, MonitorToken.class, Object.class);
	}

	protected static <TData> AbstractCache<MonitorToken, TData> forValueType(Class<TData> dataType) {
		return newCache(MonitorToken.class, dataType);
	}

	private static <TKey, TData> AbstractCache<TKey, TData> newCache(Class<TKey> keyType,
																	 Class<TData> dataType) {
		return new SimpleCache<>(CacheRegistry.INSTANCE, keyType, dataType);
	}

	public static <TKey, TData> AbstractCache<TKey, TData> create(Class<TKey> keyType, Class<TData> dataType) {
		return new IdentityCache<>(CacheRegistry.INSTANCE, keyType, dataType, dataType);
	}

	public static void setDebug(boolean debug) {
		AbstractCache.debug = debug;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isNotDebug() {
		return !isDebug();
	}
}
