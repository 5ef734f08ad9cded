package app.image;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.Log;
import unnamed.Settings4;

/**
 * Holds one cached value of a resource cache: loads it on demand (blocking or in the cache's
 * pool), keeps the observers that still need it, and drops it again when the cache evicts it.
 */
public abstract class Holder<T> {

	private static Settings4[] settings;

	static {
		if (getSettings() == null) {
			setSettings(new Settings4[2]);
		}
	}

	public static Settings4[] getSettings() {
		return settings;
	}

	public static void setSettings(Settings4[] settings) {
		Holder.settings = settings;
	}

	/**
	 * A holder is valid when it exists and its data did not fail to load.
	 */
	public static boolean isValid(@TypeUseMarker Holder<?> holder) {
		return holder != null && holder.isValid();
	}

	private final @TypeUseAnnotation Class<T> dataType;
	final ResourceCache cache;
	private final long id = IdGenerator.nextId();
	private final List<Validator<? super T>> observers = new CopyOnWriteArrayList<>();
	private final List<Binder2<? super T>> filters = new CopyOnWriteArrayList<>();
	private volatile T current;
	private volatile boolean failed;
	private volatile boolean active;
	private volatile long lastAccess = System.currentTimeMillis();
	private CompletableFuture<T> pending;

	protected Holder(@TypeUseAnnotation Class<T> dataType, ResourceCache cache) {
		this.dataType = Objects.requireNonNull(dataType);
		this.cache = cache;
	}

	/////////////////////////////////abstract methods////////////////////////////

	/**
	 * Loads the data; called on the calling thread or in the cache's pool.
	 */
	protected abstract T loadImage() throws IOException;

	/**
	 * Whether the other holder stands for the same source as this one.
	 */
	protected abstract <G> boolean isSameAs(Holder<G> other);

	public abstract SourceKey getSource();

	public abstract Entries<?> getEntries();

	/**
	 * Memory taken by the data in bytes; a fast estimate may leave out what is costly to count.
	 */
	public abstract long estimateSize(boolean fast);

	public abstract boolean exists(boolean refresh);

	public abstract StorageType getStorageType();

	/////////////////////////////////accessors////////////////////////////

	public ResourceCache getFactory() {
		return cache;
	}

	public Class<T> getDataType() {
		return dataType;
	}

	public long getId() {
		return id;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	protected void touch() {
		lastAccess = System.currentTimeMillis();
	}

	/**
	 * The data as loaded so far, without loading.
	 */
	public @TypeUseMarker T getCurrent() {
		return current;
	}

	/**
	 * Sets the data; a filter that refuses it leaves the holder empty and failed.
	 */
	protected void applyTexture(@TypeUseMarker T value) {
		if (value != null) {
			for (Binder2<? super T> filter : filters) {
				if (!filter.accepts(value)) {
					failed = true;
					current = null;
					return;
				}
			}
		}
		current = value;
		if (value != null) {
			failed = false;
		}
		touch();
	}

	/**
	 * The data, loaded on this thread if it is not there yet; null when loading failed.
	 */
	public @TypeUseMarker T getValue() {
		touch();
		T value = current;
		if (value != null || failed) {
			return value;
		}
		return loadNow();
	}

	private synchronized T loadNow() {
		if (current != null || failed) {
			return current;
		}
		try {
			applyTexture(loadImage());
		} catch (Exception | OutOfMemoryError e) {
			fail(e);
		}
		return current;
	}

	private void fail(Throwable t) {
		failed = true;
		current = null;
		RuntimeException failure = TaskFailure.wrap(this, t, t.getCause());
		if (failure instanceof TaskFailure) {
			((TaskFailure) failure).logTo(Log.LOG);
		}
	}

	/**
	 * The data once loaded in the cache's pool; completes with null when loading failed.
	 */
	public synchronized CompletableFuture<T> getFuture() {
		touch();
		if (current != null || failed) {
			return CompletableFuture.completedFuture(current);
		}
		if (pending == null || pending.isDone()) {
			CompletableFuture<T> future = new CompletableFuture<>();
			pending = future;
			ResourceCache.executor.execute(() -> future.complete(loadNow()));
		}
		return pending;
	}

	/**
	 * Starts loading when the data is not there yet.
	 *
	 * @return whether the data is loaded now
	 */
	public boolean ensureLoaded() {
		if (isLoaded()) {
			return true;
		}
		getFuture();
		return false;
	}

	/**
	 * Drops the data and loads it again in the pool.
	 */
	public boolean reload(boolean cancelPending) {
		synchronized (this) {
			if (cancelPending && pending != null) {
				pending.cancel(false);
			}
			pending = null;
			failed = false;
			current = null;
		}
		getFuture();
		return true;
	}

	/**
	 * Forgets what is known about the source; a forced invalidation drops the data too.
	 */
	public synchronized void invalidate(boolean forced) {
		failed = false;
		if (forced) {
			current = null;
		}
	}

	/**
	 * Drops the data; a hard flush also cancels a pending load.
	 */
	public synchronized void flush(boolean hard) {
		if (hard && pending != null) {
			pending.cancel(false);
			pending = null;
		}
		unload();
		failed = false;
	}

	void unload() {
		current = null;
	}

	/**
	 * Drops the data unless the holder is active.
	 */
	public void release() {
		if (!active) {
			flush(false);
		}
	}

	public synchronized void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/////////////////////////////////state////////////////////////////

	public boolean isLoaded() {
		return current != null;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isPresent() {
		return exists(false);
	}

	public boolean isAvailable() {
		return isLoaded() || isPresent();
	}

	public boolean isReady() {
		return !isFailed() && isAvailable();
	}

	public boolean isValid() {
		return isReady();
	}

	/**
	 * Whether any observer still needs this holder.
	 */
	public boolean isBacked() {
		return validate(this);
	}

	/////////////////////////////////observers////////////////////////////

	public Holder<T> addObserver(@TypeUseAnnotation Validator<? super T> observer) {
		Objects.requireNonNull(observer);
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
		touch();
		return this;
	}

	public void removeObserver(@TypeUseMarker Validator<? super T> observer) {
		observers.remove(observer);
	}

	/**
	 * Releases what this holder took from its own source; nothing by default.
	 */
	protected void detach() {
	}

	/**
	 * Whether any of the observers still matches the given holder; observers that no longer match
	 * and cannot match again are dropped.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean validate(@TypeUseAnnotation Holder data) {
		boolean matched = false;
		for (Validator observer : observers) {
			if (observer.matches(data)) {
				matched = true;
			} else if (observer.isExpirable()) {
				observers.remove(observer);
			}
		}
		return matched;
	}

	public boolean hasObservers() {
		return !observers.isEmpty();
	}

	/**
	 * Adds a filter that the loaded data must pass.
	 */
	public Holder<T> filter(@TypeUseAnnotation Binder2<? super T> filter) {
		filters.add(Objects.requireNonNull(filter));
		if (current != null && !filter.accepts(current)) {
			current = null;
			failed = true;
		}
		return this;
	}

	/////////////////////////////////eviction////////////////////////////

	/**
	 * Drops the data when it was not used since the limit and no observer needs it.
	 *
	 * @return the bytes freed
	 */
	long evictBefore(long limit) {
		if (active || current == null || lastAccess >= limit || validate(this)) {
			return 0;
		}
		long size = estimateSize(true);
		unload();
		return Math.max(size, 0);
	}

	/**
	 * Drops the data unless the holder is active, or, when not absolute, still observed.
	 *
	 * @return the bytes freed
	 */
	long evict(boolean absolute) {
		if (active || current == null || (!absolute && validate(this))) {
			return 0;
		}
		long size = estimateSize(true);
		unload();
		return Math.max(size, 0);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof Holder) {
			return isSameAs((Holder<?>) other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		SourceKey source = getSource();
		return source == null ? Long.hashCode(id) : source.hashCode();
	}

	@Override
	public String toString() {
		return dataType.getSimpleName() + '#' + id + (current != null ? "+" : failed ? "!" : "-");
	}
}
