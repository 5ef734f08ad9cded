/*
 * Filters an implicit function's points according to an IsolationMode. ISOLATE keeps the base
 * predicate, EXCLUDE inverts it, and every other mode accepts all points through
 * FilterGroup.MATCH_ALL. Only ISOLATE makes the filter a container. Each constructor delegates
 * down to the four-argument one, defaulting the key to the host's path key and the mode to
 * ISOLATE. The mode is also synchronised with a PropertyStore looked up for the host item under
 * this type name, using names from the static keys table.
 */
package filter;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import annotations2.TypeUseAnnotation;
import unnamed.AbstractFeature;
import unnamed.GroupFactory;
import unnamed.ImplicitFunction;
import unnamed.Item2;
import unnamed.PathKey;
import unnamed.Point2;
import unnamed.PropertyStore;
import unnamed.Settings4;

public class IsolationFilter extends AbstractFeature {

  public IsolationFilter(@TypeUseAnnotation Item2 host) {
    this(host, host.getPathKey());
  }

  public IsolationFilter(@TypeUseAnnotation Item2 host, IsolationMode mode) {
    this(host, host.getPathKey(), mode);
  }

  public IsolationFilter(@TypeUseAnnotation ImplicitFunction func, @TypeUseAnnotation PathKey key) {
    this(func, key, IsolationMode.ISOLATE);
  }

  public IsolationFilter(@TypeUseAnnotation ImplicitFunction func, @TypeUseAnnotation PathKey key, IsolationMode mode) {
    super(func, key);
    this.mode = mode;
  }

  @Override
  public boolean isContainer() {
    return mode == IsolationMode.ISOLATE;
  }

  protected IsolationMode mode;

  public void setMode(IsolationMode mode) {
    this.mode = mode;
  }

  public IsolationMode getMode() {
    return this.mode;
  }

  @Override
  public AbstractFeature copyFor(ImplicitFunction function) {
    // The copy keeps the current mode but not any other state set later through copyStateFrom.
    return new IsolationFilter(function, style, mode);
  }

  @Override
  public Predicate<Point2> asPredicate() {
    Predicate<Point2> test = super.asPredicate();
    switch (getMode()) {
      case EXCLUDE:
        return test.negate();
      case ISOLATE:
        return test;
      default:
        break;
    }
    return FilterGroup.MATCH_ALL;
  }

  /**
   * When the host is not an Item2, this returns an empty string without touching the mode.
   */
  @Override
  protected String buildProperties(boolean isNew) {
    Settings4[] cfg = ConsensusResult.getSettings();
    if (!(this.getHost() instanceof Item2)) {
      return "";
    }
    PropertyStore store = ConsensusResult.findStore((Item2) this.getHost(), getTypeName());
    // For an existing filter, the mode falls back to ISOLATE before the store is read, so a store
    // without the mode entry leaves ISOLATE in place.
    if (!isNew) {
      mode = IsolationMode.ISOLATE;
    }
    if (store != null) {
      // A new filter discards any found store and starts from a fresh one holding two entries with
      // empty values.
      if (isNew) {
        store = new PropertyStore();
        store.put(keys[3], "");
        store.put(keys[2], "");
      }
      Iterator<Map.Entry<String, String>> iter = store.<String, String>entrySet().iterator();
      // When settings are present, the first pass calls next() without checking hasNext().
      boolean skipCheck = cfg != null;
      while (skipCheck || iter.hasNext()) {
        skipCheck = false;
        Map.Entry<String, String> entry = iter.next();
        String key = entry.getKey();
        String value = entry.getValue();
        // Only the store-side key is lower-cased before comparison, so keys[0] must already be
        // lower-case for a match.
        if (key.toLowerCase().equals(keys[0])) {
          if (!isNew) {
            // The stored value is an ordinal; for example, "1" selects the second IsolationMode
            // constant. A non-numeric value throws NumberFormatException.
            mode = IsolationMode.values()[Integer.parseInt(value)];
            // Without settings, the value just read is kept as it is. With settings, control falls
            // through and writes the parsed ordinal back into the entry.
            if(cfg == null) continue;
          }
          entry.setValue(Integer.toString(mode.ordinal()));
        }
      }
    }
    // The store passed here is null when no store was found for the host.
    return GroupFactory.format(store);
  }

  @Override
  public String getTypeName() {
    return keys[1];
  }

  @Override
  public String getProperty(String key) {
    // The key is ignored, and the mode's label is returned for every key.
    return mode.getLabel();
  }

  @Override
  public boolean isSelectable() {
    return this.mode != IsolationMode.NONE;
  }

  public IsolationMode getIsolation() {
    return this.mode;
  }

  @Override
  protected boolean copyStateFrom(AbstractFeature other) {
    if (!super.copyStateFrom(other)) {
      return false;
    }
    if (other instanceof IsolationFilter) {
      IsolationFilter filter = (IsolationFilter) other;
      // Base state is copied first, so a non-IsolationFilter source leaves base state changed even
      // though false is returned.
      mode = filter.mode;
      return true;
    }
    return false;
  }
  
  /**
   * Holds four names: index 0 is the mode's property key, 1 is the type name, and 2 and 3 seed new
   * stores.
   */
  private static final String[] keys;

  static {
    // Decodes the packed key table: length-prefixed chunks, each character XOR-masked.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\b';
    int key = 40;
    boolean lastPart = false;
    int pos = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); keys = decoded; } else while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        int mask = switch (charIndex % 7) {
          case 0 -> 74;
          case 1 -> 4;
          case 2 -> 98;
          case 3 -> 123;
          case 4 -> 88;
          case 5 -> 126;
          default -> 125;
        };
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        keys = decoded;
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\t';
      pos = -1;
      key = 13;
      lastPart = true;
    }
  }
}
