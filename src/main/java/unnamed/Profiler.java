package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.stream.IntStream;

public class Profiler {
    private static String name;
    final long[] durations;
    private final long[] units;
    private final int capacity;
    private int overflow = 0;
    private int count = 0;
    private long startNanos = -1L;
    protected final TimingScope closer = this::end;
    private static Profiler disabledInstance;
    private static final String[] messages;

    static {
        // Decodes the message table; each chunk is prefixed by its length.
        String[] decoded = new String[2];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0004';
        int position = -1;
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 116;
                        break;
                    }
                    case 1: {
                        key = 53;
                        break;
                    }
                    case 2: {
                        key = 9;
                        break;
                    }
                    case 3: {
                        key = 7;
                        break;
                    }
                    case 4: {
                        key = 17;
                        break;
                    }
                    case 5: {
                        key = 52;
                        break;
                    }
                    default: {
                        key = 90;
                    }
                }
                chars[index] = (char)(chars[index] ^ (75 ^ key));
                ++index;
            } while (index < chars.length);
            decoded[decodedCount++] = new String(chars).intern();
            if ((position += chunkLength) >= encodedLength) break;
            chunkLength = encoded.charAt(position);
        }
        messages = decoded;
        disabledInstance = new DefaultTimerGroup(messages[0], 0);
    }

    public String getName() {
        return name;
    }

    Profiler(String name, int capacity) {
        this.durations = new long[capacity];
        this.units = new long[capacity];
        this.capacity = capacity;
        Profiler.name = name;
    }

    public boolean isSampled(int interval) {
        try {
            try {
                if (this.count % interval == 0) {
                    return true;
                }
                return false;
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
        } catch (IllegalStateException illegalStateException) {
            throw Profiler.rethrow(illegalStateException);
        }
    }

    public final TimingScope start() {
        return this.begin(1L);
    }

    public TimingScope begin(long amount) {
        try {
            try {
                if (this.startNanos != -1L) {
                    throw new IllegalStateException(messages[1]);
                }
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
            try {
                this.startNanos = System.nanoTime();
                this.units[this.count % this.durations.length] = amount;
                if (this.overflow > this.capacity) {
                    this.overflow -= this.capacity;
                    this.count -= this.capacity;
                }
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
            return this.closer;
        } catch (IllegalStateException illegalStateException) {
            throw Profiler.rethrow(illegalStateException);
        }
    }

    public void end() {
        int offset = LapTimer.computeOffset();
        long elapsed = System.nanoTime() - this.startNanos;
        try {
            try {
                this.durations[this.count % this.durations.length] = elapsed;
                ++this.count;
                if (this.count >= this.capacity) {
                    ++this.overflow;
                }
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
            try {
                this.startNanos = -1L;
                if (Settings4.getCurrent() == null) {
                    ++offset;
                    LapTimer.setLevel(offset);
                }
                return;
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
        } catch (IllegalStateException illegalStateException) {
            throw Profiler.rethrow(illegalStateException);
        }
    }

    public void reset() {
        this.count = 0;
        this.overflow = 0;
    }

    public DoubleSummaryStatistics summary() {
        return IntStream.range(0, this.count - this.overflow).filter(i -> this.durations[i] != -1L && this.units[i] != 0L).mapToDouble(i -> this.durations[i] / (1E06 * this.units[i])).summaryStatistics();
    }

    public static Profiler create(String name, int capacity, boolean enabled) {
        try {
            if (enabled && (LapTimer.active || LapTimer.enabled) && capacity > 0) {
                return new Profiler(name, capacity);
            }
        } catch (IllegalStateException illegalStateException) {
            throw Profiler.rethrow(illegalStateException);
        }
        return disabledInstance;
    }

    public final TimingScope startSynchronized() {
        return this.beginSynchronized(1L);
    }

    public TimingScope beginSynchronized(long amount) {
        int level = LapTimer.getLevel();
        int slot;
        synchronized (this.durations) {
            slot = this.count % this.capacity;
            try {
                ++this.count;
                if (this.overflow > this.capacity) {
                    this.overflow -= this.capacity;
                    this.count -= this.capacity;
                }
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
            try {
                if (this.count >= this.capacity) {
                    ++this.overflow;
                }
            } catch (IllegalStateException illegalStateException) {
                throw Profiler.rethrow(illegalStateException);
            }
        }
        try {
            this.durations[slot] = -1L;
            this.units[slot] = amount;
            TimingScope timingScope = new TimerHandle(this, slot);
            if (level == 0) {
                Settings4.store(new Settings4[3]);
            }
            return timingScope;
        } catch (IllegalStateException illegalStateException) {
            throw Profiler.rethrow(illegalStateException);
        }
    }

    private static IllegalStateException rethrow(IllegalStateException illegalStateException) {
        return illegalStateException;
    }
}
