/*
 * Keeps a list of registered caches and evicts their entries on a timer, keeping entries for less
 * time as free memory shrinks. Each instance starts its own single-thread scheduler, which calls
 * runCleanup; runCleanup asks the subclass for free memory, turns it into an expiry window with
 * computeExpiry and passes the resulting cutoff to each cache's evictBefore. evict, flush,
 * releaseAll and removeEntry walk the same list on the calling thread. The static block sets up
 * the shared executor, the default timeout and the default ResourceManager used by
 * ImageTexture.fromPath and getShared.
 */
package app.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import annotations2.TypeUseAnnotation;
import unnamed.CollectionUtil;
import unnamed.Log;
import unnamed.Settings4;
import unnamed.Stopwatch;

/**
 * Base class for resource caches with periodic, memory-dependent eviction.
 */
public abstract class ResourceCache
{
  public static final @TypeUseAnnotation Executor executor;
  private final @TypeUseAnnotation List<Cache<?, ?>> caches;
  private long expiryMillis;
  protected final @TypeUseAnnotation ScheduledExecutorService scheduler;
  protected static long defaultTimeout;
  public static final ResourceManager defaultManager;
  public static final OpenClCache stats;
  private final String label;

  @Override
  public String toString()
  {
    return label;
  }

  protected ResourceCache(String label, long delay, @TypeUseAnnotation TimeUnit unit)
  {
    this.label = label;
    // The expiry is kept in milliseconds whatever unit is passed; for example a delay of 3 in
    // TimeUnit.SECONDS is stored as 3000.
    this.expiryMillis = unit.toMillis(delay);
    scheduler = Executors.newSingleThreadScheduledExecutor();
    // The first cleanup runs one second after construction, then every four seconds, on this
    // instance's own scheduler thread.
    scheduler.scheduleAtFixedRate(this::runCleanup, 1L, 4L, TimeUnit.SECONDS);
    // Synchronized because register runs on the constructing thread while runCleanup walks the
    // list from the scheduler thread; forEach on this wrapper holds the list's lock for the whole
    // walk.
    caches = Collections.synchronizedList(new ArrayList<>());
  }

  /**
   * Returns the same cache so subclass field initializers can register and assign in one
   * expression; a null cache is rejected before it reaches the list.
   */
  protected <K extends SourceKey, M extends Holder<T>, T> @TypeUseAnnotation Cache<K, M> register(@TypeUseAnnotation Cache<K, M> cache)
  {
    caches.add(Objects.requireNonNull(cache));
    return cache;
  }

  protected static int getThreadCount()
  {
    // Half the processors, rounded down, with a floor of one: 8 processors give 4, and 1 processor
    // gives 0, which is raised to 1.
    int threadCount = Runtime.getRuntime().availableProcessors() / 2;
    if (threadCount < 1) threadCount = 1;
    return threadCount;
  }

  public void flush()
  {
    evict(true);
  }

  /**
   * Immediate eviction of entries on the calling thread.
   */
  public void evict(boolean absolute)
  {
    // total and size are shared accumulators that every cache adds to during its evict call;
    // AtomicLong lets the lambda below update them.
    AtomicLong total = new AtomicLong(0);
    Settings4[] settings = Holder.getSettings();
    AtomicLong size = new AtomicLong(0);
    Log.LOG.debug(messages[3]);
    caches.forEach(cache -> cache.evict(absolute, total, size));
    if (absolute) {
      Log.LOG.debug(CollectionUtil.format(messages[1], CollectionUtil.formatBytes(total.get())));
      if (settings == null) {
        Log.LOG.debug(CollectionUtil.format(messages[5], CollectionUtil.formatBytes(total.get()), CollectionUtil.formatBytes(size.get())));
      }
    }
    else {
      Log.LOG.debug(CollectionUtil.format(messages[5], CollectionUtil.formatBytes(total.get()), CollectionUtil.formatBytes(size.get())));
    }
    Log.LOG.debug(messages[4]);
  }

  private AtomicBoolean cleaning = new AtomicBoolean(false);

  public void setExpiry(long SettingRemembered)
  {
    this.expiryMillis = SettingRemembered;
  }

  public void resetExpiry()
  {
    expiryMillis = 0L;
  }

  void runCleanup()
  {
    Stopwatch timer = new Stopwatch();
    try {
      // A run that finds the flag already set does no eviction.
      if (!cleaning.compareAndSet(false, true)) return;
      long availableMem = getAvailableMemory();
      long expiry = computeExpiry(availableMem);
      long now = System.currentTimeMillis();
      // Entries are judged against now minus the expiry window; when computeExpiry returns 0 the
      // cutoff equals the current time.
      long recentLimit = now - expiry;
      caches.forEach(cache -> cache.evictBefore(recentLimit, now));
    }
    catch (Exception ex) {
      Log.LOG.debug(Log.describe(ex));
    }
    finally {
      cleaning.set(false);
    }
    timer.restart(messages[0], 1500L);
  }

  public abstract long getAvailableMemory();

  // The less memory is free, the shorter entries are kept.
  protected long computeExpiry(long availableMem)
  {
    final long ONE_EIGHTH_GB = 128L * 1024 * 1024;
    final long HALF_GB = ONE_EIGHTH_GB * 4;
    final long ONE_GB = ONE_EIGHTH_GB * 8;
    if (availableMem < ONE_EIGHTH_GB) return 0;
    if (availableMem < HALF_GB) return expiryMillis / 60;
    if (availableMem < ONE_GB) return expiryMillis / 5;
    return expiryMillis;
  }

  public static boolean isCacheThread()
  {
    Thread thread = Thread.currentThread();
    return thread instanceof ManagedThread && ManagedThread.isPoolThread(thread);
  }

  public long getExpiry()
  {
    return expiryMillis;
  }

  void releaseAll()
  {
    caches.forEach(Cache::release);
  }

  /**
   * Run cleanup immediately using this thread, or wait for a cleanup already running to finish.
   * @return Always true.
   */
  public boolean cleanupNow()
  {
    // When another thread is cleaning, this thread yields until the flag clears and then returns
    // without starting a second cleanup.
    if (cleaning.get()) {
      while (cleaning.get()) {
        Thread.yield();
      }
      return true;
    }
    runCleanup();
    return true;
  }

  protected boolean removeEntry(SourceKey key)
  {
    Settings4[] settings = Holder.getSettings();
    Iterator<Cache<?, ?>> iterator = caches.iterator();
    // Stops at the first cache that held the key, so later caches are not searched once an entry
    // is removed.
    if (settings == null && iterator.next().getMap().remove(key) != null) return true;
    while (iterator.hasNext()) {
      if (iterator.next().getMap().remove(key) != null) return true;
    }
    return false;
  }

  private static final String[] messages;
  static {
    // Decodes the message strings from their encoded form, in two segments with different keys.
    String[] strings = new String[6];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 8;
    int key = 11;
    int pos = -1;
    boolean lastSegment = false;
    if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 23;
          break;
        case 1:
          mask = 35;
          break;
        case 2:
          mask = 3;
          break;
        case 3:
          mask = 14;
          break;
        case 4:
          mask = 127;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 17;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastSegment) {
        break;
      }
      lastSegment = true;
      data = "";
      dataLength = data.length();
      chunkLength = 74;
      key = 103;
      pos = -1;
    }
    messages = strings;
    executor = ManagedThread.executor;
    // Set before the default manager is built, because the one-argument ResourceManager
    // constructor reads defaultTimeout as its expiry; in the reverse order that manager would get
    // an expiry of 0.
    defaultTimeout = 3000L;
    defaultManager = new ResourceManager(messages[2]);
    stats = new OpenClCache();
  }
}
