/*
 * Logs a job's messages to the console through Logging.LOG, can collect tagged entries in a
 * GroupedLog, and draws a text progress bar on System.out. The boolean constructor argument fixes
 * whether the backend exists, and logTagged, printSummary and flush all branch on it. setProgress
 * clamps progress into 0 to 100 and then redraws the bar through the static printProgressBar. The
 * start time that the constructor sets through markStart is the base of getElapsedTime. The five
 * labels unpacked in the static initializer serve as message formats and prefixes.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

public class Options5 implements Log2, Reporter {
    /**
     * Null when the logger is built without a listener; hasBackend guards every use of it inside
     * this class.
     */
    @TypeUseMarker
    protected final GroupedLog backend;
    protected long startTime;
    float progress;
    protected StringBuilder buffer;
    /**
     * Five strings used by index: 0 formats tagged messages, 4 formats the logger label, 2 and 1
     * frame the bar and its percent, and 3 prefixes the summary.
     */
    private static final String[] labels;

    // Unpacks the two length-prefixed, XOR-encoded label tables.
    static
    {
        String[] decoded = new String[5];
        String[] packed = { "", "" };
        int[] firstLengths = { 7, 17 };
        int[] keys = { 111, 89 };
        int[] mask = { 82, 106, 45, 108, 86, 126, 61 };
        int count = 0;
        // When the first packed source has no characters, all five slots are filled directly.
        // Otherwise each source is cut into chunks. The first chunk's length comes from
        // firstLengths and each later length is read from the character just before that chunk.
        // Every chunk is XORed with keys[part] XOR mask[i % 7].
        if (packed[0].isEmpty()) java.util.Arrays.fill(decoded, ""); else for (int part = 0; part < packed.length; part++) {
            String source = packed[part];
            int length = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + length).toCharArray();
                int i = 0;
                do {
                    chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
                    i++;
                } while (i < chars.length);
                // count runs across both sources, so together they must yield at most five chunks,
                // or this throws ArrayIndexOutOfBoundsException.
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= source.length()) {
                    break;
                }
                length = source.charAt(pos);
                pos++;
            }
        }
        labels = decoded;
    }

    public Options5()
    {
        this(false);
    }

    public Options5(boolean includeListener)
    {
        this(includeListener, null);
    }

    public Options5(boolean includeListener, @TypeUseMarker String logLabel)
    {
        this(includeListener, logLabel, null);
    }

    /**
     * Every shorter constructor ends here, passing false for an omitted listener flag and null for
     * omitted labels.
     */
    public Options5(boolean listener, @TypeUseMarker String logLabel, @TypeUseMarker
String statusLabel)
    {
        String cachedText = EventDispatcher.getCachedText();
        buffer = new StringBuilder();
        // The listener flag alone decides whether tagged entries are collected, and because the
        // field is final this cannot change later.
        backend = listener ? new GroupedLog() : null;
        if (logLabel != null) {
            Logging.LOG.info(labels[4], logLabel);
        }

        if (!CollectionUtil.isNullOrEmpty(statusLabel)) {
            Logging.LOG.info(statusLabel);
        }

        // markStart is final, so calling it from the constructor cannot run a subclass override
        // before that subclass is initialized.
        markStart();
        if (Settings4.current() == null) {
            EventDispatcher.setCachedText("");
        }
    }

    @Override
    public void logMessage(@TypeUseMarker String message)
    {
        if (!DebugFlags.isQuiet()) {
            Logging.LOG.info(message);
        }

    }

    @Override
    public void logTagged(String tag, String message)
    {
        String cachedText = EventDispatcher.getCachedText();
        // With a backend the entry is stored, and it is not also logged when the cached text is
        // non-null; without a backend the entry always goes to the log.
        if (hasBackend()) {
            backend.addEntry(tag, message);
            if (cachedText != null) return;
        }

        Logging.LOG.info(labels[0], tag, message);
    }

    @Override
    public void setVerbosity(int verbosity)
    {
    }

    @Override
    public int getLevel()
    {
        return 0;
    }

    @Override
    public ItemTemplate getHandler()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void logLine(String message)
    {
        Logging.LOG.info(message);
    }

    @Override
    public List<String> getHistory()
    {
        return null;
    }

    @Override
    public void setPrefix(String prefix)
    {
    }

    @Override
    public void setTags(String[] tags)
    {
    }

    @Override
    public void setTitle(String title)
    {
    }

    @Override
    public void setOptions(String[] options)
    {
    }

    @Override
    public Component createComponent(ViewMode2 mode)
    {
        return null;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public AbstractButton createButton()
    {
        return null;
    }

    @Override
    public void printSummary()
    {
        // Prints nothing without a backend; otherwise it writes the summary prefix and the
        // backend's dump with print, adding no line break.
        if (!hasBackend()) return;
        System.out.print(Options5.labels[3] + getBackend().dump());
    }

    @Override
    public void flush()
    {
        if (hasBackend())
            backend.clear();
    }

    private boolean hasBackend()
    {
        return backend != null;
    }

    @Override
    public boolean setProgress(Float value)
    {
        // A null value throws NullPointerException on unboxing, and NaN fails this comparison and
        // is refused like a negative value, leaving progress unchanged. A value of 150 is clamped
        // to 100 and drawn as a full bar.
        if (value.floatValue() >= 0.0F) {
            progress = Math.min(100.0F, value.floatValue());
            Options5.printProgressBar(this.progress, 100);
            return true;
        }
        return false;
    }

    public static void printProgressBar(float value, int max)
    {
        int TOTAL_BAR_LENGTH = 50;
        // The bar has 50 slots: value 37 with max 100 gives 0.37 * 50 = 18.5, truncated to 18
        // filled slots, and the printed percent is 37.
        int PROCESSED_BAR_LENGTH = (int)((double) value / max * TOTAL_BAR_LENGTH);
        boolean skipHeader = (EventDispatcher.getCachedText() != null);
        StringBuilder bar = new StringBuilder().append(labels[2]);
        if (!skipHeader) {
            Settings4.applyAll(new Settings4[2]);
        }

        for (int i = 0; i < TOTAL_BAR_LENGTH; i++) {
            if (i < PROCESSED_BAR_LENGTH) {
                bar.append("");
                if (!skipHeader) bar.append(" ");
            } else {
                bar.append(" ");
            }
        }

        bar.append(labels[1]);
        bar.append((int)((double) value / max * 100.0)).append("");
        System.out.print(bar.toString());

        // A line break follows only when value equals max exactly, as after setProgress clamps
        // anything above 100 with max 100.
        if (value == max)
            System.out.println();
    }

    @Override
    public float getProgress()
    {
        return this.progress;
    }

    @Override
    @TypeUseMarker
    public GroupedLog getBackend()
    {
        return this.backend;
    }

    @Override
    public final void markStart()
    {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public long getStartTime()
    {
        return this.startTime;
    }

    @Override
    public long getElapsedTime()
    {
        // Milliseconds since the constructor or the latest markStart call.
        return System.currentTimeMillis() - this.startTime;
    }

    @Override
    public ProgressPanel getContext()
    {
        return null;
    }

    // Log2 and Reporter both report errors, messages and the end of a job: the log's way is taken.
    @Override
    public void error(String message) {
        Log2.super.error(message);
    }

    @Override
    public void info(String message) {
        Log2.super.info(message);
    }

    @Override
    public void done() {
        Log2.super.done();
    }
}
