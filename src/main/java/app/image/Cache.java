package app.image;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import annotations2.TypeUseAnnotation;

/**
 * One map of a {@link ResourceCache}: holders of one type, by key.
 */
public class Cache<K extends SourceKey, M extends Holder<?>> {

	private final @TypeUseAnnotation Class<K> keyType;
	private final @TypeUseAnnotation Class<M> holderType;
	private final Map<K, M> map = new ConcurrentHashMap<>();

	public Cache(@TypeUseAnnotation Class<K> keyType, @TypeUseAnnotation Class<M> holderType) {
		this.keyType = Objects.requireNonNull(keyType);
		this.holderType = Objects.requireNonNull(holderType);
	}

	public Map<K, M> getMap() {
		return map;
	}

	public Class<K> getKeyType() {
		return keyType;
	}

	public Class<M> getHolderType() {
		return holderType;
	}

	/**
	 * Drops the data of the holders (all of them when absolute, else those no observer needs);
	 * adds the freed bytes to total and the bytes still held to size.
	 */
	void evict(boolean absolute, AtomicLong total, AtomicLong size) {
		for (M holder : map.values()) {
			total.addAndGet(holder.evict(absolute));
			if (holder.isLoaded()) {
				size.addAndGet(Math.max(holder.estimateSize(true), 0));
			}
		}
	}

	/**
	 * Drops the data not used since limit and needed by no observer; holders that hold nothing and
	 * are needed by no one leave the map.
	 */
	void evictBefore(long limit, long now) {
		map.values().removeIf(holder -> {
			holder.evictBefore(limit);
			return !holder.isLoaded() && !holder.isActive() && !holder.hasObservers() && holder.getLastAccess() < limit;
		});
	}

	/**
	 * Drops every holder's data and empties the map.
	 */
	void release() {
		map.values().forEach(holder -> holder.flush(true));
		map.clear();
	}

	@Override
	public String toString() {
		return keyType.getSimpleName() + "->" + holderType.getSimpleName() + "[" + map.size() + "]";
	}
}
