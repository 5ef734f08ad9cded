package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

/** State associated with an entry key in an AbstractCache */
final class CacheSlot<TKey,TData> {

	/** Optional strong reference to a data value*/
	@TypeUseMarker
	private TData value;

	/** Weak reference to the cached data value, can be used to reattach the value for as long as the reference is valid */
	@TypeUseMarker
	private WeakReference<TData> valueRef;

	/** Listeners that have registered interest in this key's data value. The weak map lets listeners that are no longer referenced drop out. */
	@TypeUseAnnotation
	private final Set<CacheListener<TData>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

	/** Optional pending load of the data for this entry. */
	private CompletableFuture<TData> future;

	private static final String STATE_MESSAGE;

	// Decodes the message text
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int i = 0;
		if (chars.length > 0) do {
			int mask;
			switch (i % 7) {
				case 0: mask = 30; break;
				case 1: mask = 74; break;
				case 2: mask = 33; break;
				case 3: mask = 101; break;
				case 4: mask = 90; break;
				case 5: mask = 83; break;
				default: mask = 4; break;
			}
			chars[i] = (char) (chars[i] ^ (115 ^ mask));
			i++;
		} while (i < length);
		STATE_MESSAGE = new String(chars).intern();
	}

	CacheSlot(@TypeUseMarker TData value,
		@TypeUseMarker CacheListener<TData> listener) {
		replace(value, listener);
	}

	/** Attempts to "forget" the cached data for this entry.  */
	public boolean tryRelease() {
		if(!isEvictable())
			return false;

		clearValue();

		return true;
	}

	CacheSlot() {
		this(null, null);
	}

	/** Returns a strong reference to the cached data, if present. Can be
	 * {@code null} if no value is attached to this entry.*/
	@TypeUseMarker
	TData getValue() { return value; }

	/** Reports if there is a strong reference to the data value associated to this entry */
	boolean hasValue() { return getValue()!=null; }

	/** Reports if the data value can be retrieved directly or at least reconstructed from the weak reference */
	boolean isAvailable() { return hasValue() || hasWeakValue(); }

	void setValue(@TypeUseMarker TData value) { this.value = value; }

	@TypeUseMarker
	TData getReferent() {
		return valueRef==null ? null : valueRef.get();
	}

	final TData replace(@TypeUseMarker TData value,
			@TypeUseMarker CacheListener<TData> listener) {
		future = null;
		var prev = getReferent();
		setValue(value);
		setWeakValue(value);
		addListener(listener);
		return prev;
	}

	private void setWeakValue(@TypeUseMarker TData value) {
		boolean notDebug = AbstractCache.isNotDebug();
		if(value!=null) {
			valueRef = new WeakReference<>(value);
			if(notDebug)
				return;
		}
		valueRef = null;
	}

	/** Reattaches the data from the weak reference if no strong reference is present,
	 * and returns the strong reference.*/
	@TypeUseMarker
	TData restoreValue() {
		if(!hasValue() && valueRef!=null) {
			setValue(valueRef.get());
		}
		return getValue();
	}

	protected void clearValue() { setValue(null); }

	boolean hasWeakValue() { return valueRef!=null && valueRef.get()!=null; }

	boolean isRecoverable() { return !hasValue() && hasWeakValue(); }

	boolean hasListeners() { return !listeners.isEmpty(); }

	/** An entry with a value but no active listener can be "safely" released */
	boolean isEvictable() { return !hasListeners() && hasValue(); }

	/** An entry with no listeners nor any recoverable value is completely empty and can be discarded */
	boolean isIdle() { return !hasListeners() && !isAvailable(); }

	AddResult addListener(@TypeUseMarker CacheListener<TData> listener) {
		if(listener==null)
			return AddResult.FAIL;

		if(listeners.add(listener))
			return AddResult.SUCCESS;

		return AddResult.SKIP;
	}

	public boolean removeListener(@TypeUseMarker CacheListener<TData> listener) {
		if(!listeners.remove(listener))
			return false;

		tryRelease();

		return true;
	}

	public boolean hasListener(CacheListener<TData> listener) {
		return listeners.contains(listener);
	}

	@TypeUseMarker
	synchronized CompletableFuture<TData> getFuture() {
		if(isAvailable())
			return CompletableFuture.completedFuture(restoreValue());

		return future;
	}

	synchronized CompletableFuture<TData> createFuture() {
		if(future!=null)
			throw new IllegalStateException(STATE_MESSAGE);
		return future = new CompletableFuture<>();
	}
}
