/*
 * Records wall-clock lap times into fixed-size arrays. When closed, it builds one message listing
 * each label with the interval since the previous mark, followed by the total elapsed time, and
 * sends it to Log.LOG.debug if the total reaches the threshold. reset marks the start and rewinds
 * the slot index, and addLabel and recordTime fill slots in order until the arrays are full. The
 * logger name is static, so the most recently constructed timer sets it for every instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LapTimer
        implements AutoCloseable {
    /**
     * Changed only by setEnabled after class initialization; Profiler.create reads it together
     * with active.
     */
    static boolean enabled = false;
    private static final boolean verbose = false;
    /**
     * Fixed during class initialization; close returns without measuring or logging unless this is
     * true.
     */
    static final boolean active;
    /**
     * Shared by all instances; each constructor call overwrites it, and close starts its message
     * with it.
     */
    private static String logName;
    private long startTime;
    /**
     * Next free slot in times and labels, which is also the number of laps recorded since reset.
     */
    private int index;
    /**
     * Holds absolute System.currentTimeMillis values, not durations; close turns them into
     * intervals.
     */
    final long[] times;
    final String[] labels;
    /**
     * The default 0 lets any non-negative elapsed time be logged.
     */
    private long threshold = 0L;
    private long elapsed;
    private static int level;
    /**
     * Entry 0 precedes the total duration and entry 1 separates each label from its interval.
     */
    private static final String[] messages;

    static {
        // Decodes the message table; each chunk is prefixed by its length.
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\t';
        // Runs before anything else reads the level, so computeOffset returns 0 unless the level
        // is later set to 0.
        setLevel(100);
        int position = -1;
        // Each pass XORs the chunkLength chars after the current position with 108 combined with a
        // key picked by index modulo 7. The char after the chunk then gives the next chunk's
        // length.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 28;
                        break;
                    }
                    case 1: {
                        key = 59;
                        break;
                    }
                    case 2: {
                        key = 37;
                        break;
                    }
                    case 3: {
                        key = 53;
                        break;
                    }
                    case 4: {
                        key = 23;
                        break;
                    }
                    case 5: {
                        key = 104;
                        break;
                    }
                    default: {
                        key = 48;
                    }
                }
                chars[index] = (char)(chars[index] ^ (108 ^ key));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= encodedLength) break;
            chunkLength = encoded.charAt(position);
        }
        messages = decoded;
        enabled = false;
        active = false;
    }

    public static void setEnabled(boolean enabled) {
        LapTimer.enabled = enabled;
    }

    private static List<Long> newSynchronizedList() {
        return Collections.synchronizedList(new ArrayList<Long>());
    }

    /**
     * size fixes how many laps can be recorded. Labels default to their slot numbers "0", "1" and
     * so on, and reset makes construction the start time.
     */
    public LapTimer(String name, int size) {
        logName = name;
        this.times = new long[size];
        this.reset();
        this.labels = new String[size];
        Arrays.setAll(this.labels, Integer::toString);
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    /**
     * names.length sizes both arrays, so each given name replaces the default numeric label in its
     * own slot.
     */
    private LapTimer(String name, String ... names) {
        this(name, names.length);
        int offset = LapTimer.computeOffset();
        int position = 0;
        int check = offset != 0 ? 0 : 1;
        while (true) {
            if (check != 0) {
                if (position < names.length) {
                    check = 0;
                    continue;
                }
                return;
            }
            this.labels[position] = names[position];
            position++;
            check = 1;
        }
    }

    /**
     * Labels are not cleared, so a slot keeps its old label until addLabel writes it again.
     */
    public void reset() {
        this.startTime = System.currentTimeMillis();
        this.index = 0;
    }

    /**
     * The label and the time land in the same slot, because recordTime advances index only after
     * storing the time.
     */
    public void addLabel(String label) {
        if (this.index < this.times.length) {
            this.labels[this.index] = label;
            this.recordTime();
        }
    }

    public void recordTime() {
        if (this.index < this.times.length) {
            long now = System.currentTimeMillis();
            this.times[this.index++] = now;
        }
    }

    /**
     * The comparison is inclusive: with threshold 50, an elapsed time of exactly 50 ms is logged.
     */
    private boolean isOverThreshold() {
        if (this.elapsed >= this.threshold) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        int offset = LapTimer.computeOffset();
        if (!active) {
            return;
        }
        // The total is measured from the last reset, not from the last lap.
        this.elapsed = System.currentTimeMillis() - this.startTime;
        if (this.isOverThreshold()) {
            StringBuilder stringBuilder = new StringBuilder(logName);
            long previous = this.startTime;
            int position = 0;
            int check = offset != 0 ? 0 : 1;
            // The check flag alternates each pass between a bound test and appending one slot.
            while (true) {
                if (check != 0) {
                    if (position < this.labels.length) {
                        check = 0;
                        continue;
                    }
                    stringBuilder.append(messages[0]);
                    stringBuilder.append(Log.formatDuration(this.elapsed));
                    Log.LOG.debug(stringBuilder.toString());
                    return;
                }
                String label = this.labels[position];
                stringBuilder.append('\n');
                stringBuilder.append(label);
                stringBuilder.append(messages[1]);
                long time = this.times[position];
                stringBuilder.append(Log.formatInterval(previous, time));
                // Each interval starts at the previous mark, so start 1000 with marks 1030 and
                // 1100 gives 1000 to 1030, then 1030 to 1100.
                previous = time;
                position++;
                check = 1;
            }
        }
    }

    public static void setLevel(int level) {
        LapTimer.level = level;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Returns 115 when the shared level is 0 and 0 for any other level.
     */
    public static int computeOffset() {
        if (LapTimer.getLevel() == 0) {
            return 115;
        }
        return 0;
    }
}
