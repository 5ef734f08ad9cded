/*
 * Holds cache slots for one key class and one data class in a concurrent map. Each slot is keyed
 * by the pair of its owning AbstractCache and a key. The constructor rejects any key type that is
 * not a record, an enum, annotated with Marker4, or one of Integer, Long, Path and File. Callers
 * look up with getEntry or getValue and insert with getOrCreateEntry or putValue. The registry's
 * tick and evictExpired call refresh and evictExpired to release slot values and drop idle slots.
 * Statistics add up the sizes that each owning cache reports, keeping strong values and weak
 * referents in separate totals.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TypedCache<TKey, TData> {
  @TypeUseAnnotation
  private final ConcurrentHashMap<KeyedData<TKey, TData>, CacheSlot<TKey, TData>> entries =
      new ConcurrentHashMap<>();
  @TypeUseAnnotation
  private final Class<TKey> keyType;
  @TypeUseAnnotation
  private final Class<TData> dataType;
  /**
   * Set only in the static block; validateType reads it on every construction.
   */
  private static Set<Class<?>> allowedTypes;
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = 'c';
    int offset = -1;
    if (encoded.isEmpty()) {
      java.util.Arrays.fill(decoded, "");
      STRINGS = decoded;
      // Must be filled at class load, because validateType calls contains on it and would throw a
      // NullPointerException for any unmarked, non-record, non-enum key type if it were still
      // null.
      allowedTypes =
          new HashSet<>(CollectionUtil.listOf(Integer.class, Long.class, Path.class, File.class));
    } else outer:
    while (true) {
      offset++;
      char[] buffer = encoded.substring(offset, offset + chunkLength).toCharArray();
      int charCount = buffer.length;
      int pos = 0;
      int key = 67;
      int state;
      if (charCount <= 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          int xorKey = key;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char current = target[index];
            int mask;
            switch (pos % 7) {
              case 0:
                mask = 87;
                break;
              case 1:
                mask = 55;
                break;
              case 2:
                mask = 35;
                break;
              case 3:
                mask = 30;
                break;
              case 4:
                mask = 71;
                break;
              case 5:
                mask = 46;
                break;
              default:
                mask = 15;
                break;
            }
            target[index] = (char) (current ^ (xorKey ^ mask));
            pos++;
            if (key != 0) {
              break;
            }
            xorKey = key;
            target = buffer;
            index = key;
          }
          state = 1;
          continue;
        }
        if (charCount <= pos) {
          String value = new String(buffer).intern();
          decoded[count++] = value;
          if ((offset += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(offset);
            break;
          }
          STRINGS = decoded;
          allowedTypes =
              new HashSet<>(CollectionUtil.listOf(Integer.class, Long.class, Path.class, File.class));
          break outer;
        }
        state = 0;
      }
    }
  }

  public Class<TData> getDataType() {
    return dataType;
  }

  public Class<TKey> getKeyType() {
    return keyType;
  }

  public TypedCache(@TypeUseAnnotation Class<TKey> keyType, @TypeUseAnnotation Class<TData> dataType) {
    // dataType is only null-checked; the key type must also be one of the accepted kinds, or
    // IllegalArgumentException is thrown.
    this.dataType = Objects.requireNonNull(dataType);
    this.keyType = validateType(keyType);
  }

  @TypeUseAnnotation
  private static <T> Class<T> validateType(@TypeUseAnnotation Class<T> class1) {
    // records, enums, marked types and the allowed simple types are accepted
    if (Objects.requireNonNull(class1).isRecord()
        || class1.isEnum()
        || class1.isAnnotationPresent(Marker4.class)
        || allowedTypes.contains(class1)) {
      return class1;
    }
    throw new IllegalArgumentException(class1 + STRINGS[0]);
  }

  /**
   * @return {@code true} if cache present
   */
  public boolean isPresent(@TypeUseAnnotation AbstractCache<TKey, TData> source, @TypeUseAnnotation TKey path) {
    // A freshly built KeyedData finds the stored slot only through map equality, so lookups depend
    // on how KeyedData compares source and key.
    CacheSlot<TKey, TData> cacheEntry = entries.get(newKey(source, path));
    // A slot that exists but is not available counts as absent.
    return cacheEntry != null && cacheEntry.isAvailable();
  }

  private KeyedData<TKey, TData> newKey(AbstractCache<TKey, TData> source, TKey path) {
    return new KeyedData<>(source, path);
  }

  @TypeUseAnnotation
  public CacheSlot<TKey, TData> getOrCreateEntry(@TypeUseAnnotation AbstractCache<TKey, TData> source,
                                                 @TypeUseAnnotation TKey path) {
    // computeIfAbsent creates at most one slot per key even under concurrent calls and otherwise
    // returns the slot already there.
    return entries.computeIfAbsent(newKey(source, path), key -> new CacheSlot<>());
  }

  @TypeUseMarker
  public CacheSlot<TKey, TData> getEntry(@TypeUseAnnotation AbstractCache<TKey, TData> source,
                                         @TypeUseAnnotation TKey path) {
    return entries.get(newKey(source, path));
  }

  @TypeUseMarker
  public TData getValue(@TypeUseAnnotation AbstractCache<TKey, TData> source,
                        @TypeUseAnnotation TKey path) {
    CacheSlot<TKey, TData> cacheSlot = getEntry(source, path);
    // A missing slot yields null; otherwise the slot's restoreValue supplies the result.
    return cacheSlot == null ? null : cacheSlot.restoreValue();
  }

  public TData putValue(@TypeUseAnnotation AbstractCache<TKey, TData> source,
                        @TypeUseAnnotation TKey path,
                        TData value, @TypeUseMarker CacheListener<TData> listener) {
    // putIfAbsent inserts atomically, and a null return means the new slot was stored, so the
    // method returns null. Otherwise the existing slot takes the value through replace, and the
    // new slot built here is discarded. Example: the first put for (s, k) returns null, and a
    // second put for (s, k) returns whatever replace gives on the first slot.
    CacheSlot<TKey, TData> cacheEntry = entries.putIfAbsent(newKey(source, path),
        new CacheSlot<>(value, listener));
    if (cacheEntry == null) {
      return null;
    }
    return cacheEntry.replace(value, listener);
  }

  public void refresh() {
    for (CacheSlot<TKey, TData> entry : entries.values()) {
      // Runs on the registry's timer thread every tick; each slot decides whether to release.
      entry.tryRelease();
    }
  }

  public void evictExpired() {
    // removeIf on the entry-set view removes the idle slots from the map itself.
    entries.entrySet().removeIf(entry -> entry.getValue().isIdle());
  }

  public <RKey, RData> boolean matches(@TypeUseAnnotation Class<RKey> requestedKeyType, @TypeUseAnnotation Class<RData> requestedDataType) {
    // Class objects are compared by identity, so a subclass or superclass of the stored type never
    // matches.
    if (keyType != requestedKeyType) {
      return false;
    }
    if (dataType != requestedDataType) {
      return false;
    }
    return true;
  }

  @TypeUseMarker
  @SuppressWarnings("unchecked")
  protected <RKey, RData> TypedCache<RKey, RData> castTo(@TypeUseAnnotation Class<RKey> requestedKeyType, @TypeUseAnnotation Class<RData> requestedDataType) {
    // The unchecked cast holds because matches required both classes to be identical; null lets
    // the registry keep searching.
    return matches(requestedKeyType, requestedDataType) ? (TypedCache<RKey, RData>) this : null;
  }

  public TimeSpan getStatistics() {
    long size = 0;
    long referentSize = 0;
    for (Map.Entry<KeyedData<TKey, TData>, CacheSlot<TKey, TData>> entry : entries.entrySet()) {
      AbstractCache<TKey, TData> cache = entry.getKey().source();
      CacheSlot<TKey, TData> slot = entry.getValue();
      // A strong value takes precedence: when getValue is non-null, only its size is counted and
      // any weak referent is skipped.
      TData data = slot.getValue();
      if (data != null) {
        size += cache.sizeOf(data);
        continue;
      }
      // Slots with neither a strong value nor a weak value add nothing to either total.
      if (slot.hasWeakValue()) {
        referentSize += cache.sizeOf(slot.getReferent());
      }
    }
    // The first argument is the strong-value total and the second is the weak-referent total.
    return new TimeSpan(size, referentSize);
  }

  @Override
  public String toString() {
    // Formats keyType and dataType into the pattern held in STRINGS.
    return String.format(STRINGS[1],
        keyType, dataType);
  }

  public long getSize() {
    // Counts slots whether or not they still hold a value; the registry sums this for its entry
    // count.
    return entries.size();
  }

}
