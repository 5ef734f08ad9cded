/*
 * Tracks the byte size of registered tiles and clears tile data once the running total reaches a
 * threshold. add counts a tile's bytes once and flags it true; put and evict then process tiles,
 * removing those passed with true at once and re-flagging the rest false. If the total is still at
 * or above the threshold, entries still flagged true are collected in HashMap iteration order,
 * which is unrelated to recency, until their bytes cover the excess, and each is cleared.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

public class EvictionTracker {

    public static final long NANOS_PER_SECOND = 1000l*1000l*1000l;
    public static final boolean DEBUG = false;
    /**
     * Byte limit; eviction runs only when total is at or above it.
     */
    public long threshold = 0;


    private static EvictionTracker ourInstance;

    public static EvictionTracker getInstance() {
        return null;
    }

    public EvictionTracker(long threshold) {
        super();
        setThreshold(threshold);
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    private static final String overflowMessage;
    /**
     * Value true marks a tile that may be evicted; false marks one kept.
     */
    private Map<SpatialTile, Boolean> entries = new HashMap<>();
    public long total = 0;
    public static long budget;

    public void add(SpatialTile new1) {
        // Duplicate adds are ignored, so a tile's bytes enter total once.
        if (!entries.containsKey(new1)) {
            entries.put(new1, true);
            total += new1.getByteCount();
        }
    }

    public void put(SpatialTile object, boolean mru) {
        List<Pair<SpatialTile, Boolean>> queue = new ArrayList<>();
        queue.add(new Pair<>(object, mru));
        evict(queue);

    }

    public void evict(List<Pair<SpatialTile, Boolean>> queue) {
        if (CollectionUtil.isEmpty(queue)) return;
        for (Pair<SpatialTile, Boolean> s : queue) {
            SpatialTile key = s.getKey();
            // A true flag removes the tile right away; false keeps it and protects it from the
            // sweep below.
            if (s.getValue()) {
                remove(key);
            } else {
                entries.put(key, false);
            }
        }
        if (total < threshold) return;

        // Example: threshold 1000, total 1300 gives over 300; evictable tiles of 200 and 150 bytes
        // bring it to 100, then -50, and both are removed.
        long over = total - threshold;
        List<SpatialTile> toRemove = new ArrayList<>();
        for (Map.Entry<SpatialTile, Boolean> sb : entries.entrySet()) {
            Boolean mru = sb.getValue();
            SpatialTile content = sb.getKey();
            if (mru) {
                toRemove.add(content);
            } else {
                continue;
            }

            over -= content.getByteCount();
            if (over < 0) break;
        }

        // over drops below zero only when the collected tiles cover the excess.
        if (over < 0) {
            Log.LOG.debug(overflowMessage);
        }

        for (SpatialTile content : toRemove) {
            remove(content);
        }
    }

    private void remove(SpatialTile content) {
        entries.remove(content);
        // The entry always leaves the map, but total shrinks only for tiles that still hold cached
        // data.
        if (content.hasCache()) {
            int byteCount = content.getByteCount();
            content.clearData();
            total -= byteCount;
        }
    }

    // decodes the overflow message
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        // Each character is XORed with 56 ^ n, where n cycles through seven constants by position.
        if (chars.length > 0) do {
            int n;
            switch (j % 7) {
                case 0:
                    n = 25;
                    break;
                case 1:
                    n = 118;
                    break;
                case 2:
                    n = 79;
                    break;
                case 3:
                    n = 35;
                    break;
                case 4:
                    n = 90;
                    break;
                case 5:
                    n = 87;
                    break;
                default:
                    n = 124;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (56 ^ n));
            j++;
        } while (j < chars.length);
        overflowMessage = new String(chars).intern();
        // Sets the static budget to one billion.
        budget = 1l * 1000l * 1000l * 1000l;
    }
}
