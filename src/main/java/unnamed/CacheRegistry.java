/*
 * Keeps one TypedCache per pair of key and data classes and drives them all from a shared
 * registry. findOrCreateCache scans the list for a cache whose classes are identical to the
 * requested ones, and it creates and appends a new cache only when none matches. The constructor
 * starts a single-thread scheduler that calls tick every four seconds, starting four seconds after
 * creation, and each tick asks every cache to refresh its slots. Eviction, entry counts and
 * statistics instead fold over the same list when called.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import app.image.ContentLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Contains list of caches and their keys.
 *
 */
public class CacheRegistry {
  @TypeUseAnnotation
  public static final CacheRegistry INSTANCE = new CacheRegistry();
  // Period of the scheduled tick.
  private static final int CLEANUP_PERIOD_SECONDS = 4;
  @TypeUseAnnotation
  final List<TypedCache<?, ?>> caches = new ArrayList<>();
  @TypeUseAnnotation
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  public CacheRegistry() {
    // Scheduling from the constructor means every instance, INSTANCE included, starts its own
    // timer thread as soon as it is created.
    executor.scheduleAtFixedRate(this::tick, CLEANUP_PERIOD_SECONDS, CLEANUP_PERIOD_SECONDS,
        TimeUnit.SECONDS);
  }

  /**
   * @return the matching cache, created if missing
   */
  @TypeUseAnnotation
  <TKey, TData> TypedCache<TKey, TData> findOrCreateCache(
      @TypeUseAnnotation Class<TKey> keyType, @TypeUseAnnotation Class<TData> dataType) {
    for (TypedCache<?, ?> existing : caches) {
      // castTo returns null when either class differs, so the scan moves on to the next cache.
      TypedCache<TKey, TData> cache = existing.castTo(keyType, dataType);
      if (cache != null) {
        return cache;
      }
    }
    TypedCache<TKey, TData> cache = new TypedCache<>(keyType, dataType);
    // Appending makes later requests for the same pair find this cache in the scan instead of
    // creating another.
    caches.add(cache);
    return cache;
  }

  /**
   * Checks values of all caches.
   */
  public void tick() {
    for (TypedCache<?, ?> cache : caches) {
      cache.refresh();
    }
  }

  /**
   * Evicts all expired entries.
   */
  public void evictExpired() {
    for (TypedCache<?, ?> cache : caches) {
      cache.evictExpired();
    }
  }

  /**
   * Counts caches, not entries; getEntryCount sums the slots.
   */
  public int size() {
    return caches.size();
  }

  public long getEntryCount() {
    long count = 0;
    for (TypedCache<?, ?> cache : caches) {
      count += cache.getSize();
    }
    return count;
  }

  public Executor getExecutor() {
    // Hands out the loader's shared executor, not the scheduler that runs tick.
    return ContentLoader.executor;
  }

  protected TimeSpan getStatistics() {
    // Starts from a zero pair and folds each cache's statistics in with plus.
    TimeSpan statistics = new TimeSpan(0L, 0L);
    for (TypedCache<?, ?> cache : caches) {
      statistics = statistics.plus(cache.getStatistics());
    }
    return statistics;
  }
}
