/*
 * Provides one shared logger that implements both Log2 and Reporter by sending text to Logging.LOG
 * and ignoring everything else. Message, tagged, line and info calls go out at info level, errors
 * at error, warnings at warn and debug at debug. Setters do nothing and getters return null, zero
 * or false, so nothing set on it can be read back. The static initializer builds the label first
 * and then the single instance, which all four public constants share.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

public class ChangeMode implements Log2, Reporter {
    /**
     * Assigned only in the static initializer, and FULL, BUBBLE and DEFAULT hold the same object,
     * so identity comparisons among the four constants hold.
     */
    public static final ChangeMode INSTANCE;
    /** The same console log, under the names other classes use for it. */
    public static final ChangeMode DEFAULT;
    public static final ChangeMode FULL;
    public static final ChangeMode BUBBLE;
    private static final String label;

    @Override
    public void logMessage(@TypeUseMarker String message)
    {
        Logging.LOG.info(message);
    }

    @Override
    public void logTagged(String category, String message)
    {
        // The category is dropped and only the message text reaches the log, so tagged and
        // untagged messages look the same.
        Logging.LOG.info(message);
    }

    @Override
    public void logError(String message)
    {
        Logging.LOG.error(message);
    }

    @Override
    public void logWarning(String string)
    {
        Logging.LOG.warn(string);
    }

    @Override
    public void logInfo(String message)
    {
        Logging.LOG.info(message);
    }

    @Override
    public void logDebug(String message)
    {
        Logging.LOG.debug(message);
    }

    /**
     * The level is not stored, so getLevel keeps returning 0 whatever is passed here.
     */
    @Override
    public void setVerbosity(int level)
    {
    }

    @Override
    public int getLevel()
    {
        return 0;
    }

    /**
     * No handler, history, name, component, button or backend is kept, so these getters return
     * null and callers must check for it.
     */
    @Override
    public ItemTemplate getHandler()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void logLine(String line)
    {
        Logging.LOG.info(line);
    }

    @Override
    public List<String> getHistory()
    {
        return null;
    }

    @Override
    public void setPrefix(String title)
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
    }

    /**
     * Progress is refused: false is returned for any input, null included, and getProgress stays
     * 0.
     */
    @Override
    public boolean setProgress(@TypeUseMarker Float percent)
    {
        return false;
    }

    @Override
    public float getProgress()
    {
        return 0.0F;
    }

    @Override
    @TypeUseMarker
    public GroupedLog getBackend()
    {
        return null;
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void markStart()
    {
    }

    @Override
    public long getStartTime()
    {
        return 0L;
    }

    @Override
    public long getElapsedTime()
    {
        return 0L;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    // Decodes the XOR-encoded label.
    static
    {
        // Each character is XORed with 42 XOR the mask entry at its index modulo 7; the length
        // check before the do-while keeps an array with no characters from being indexed.
        char[] decoded = "".toCharArray();
        int[] mask = { 124, 39, 3, 69, 34, 63, 116 };
        int i = 0;
        if (decoded.length > 0) do {
            decoded[i] = (char)(decoded[i] ^ (42 ^ mask[i % 7]));
            i++;
        } while (i < decoded.length);

        label = new String(decoded).intern();
        INSTANCE = new ChangeMode();
        DEFAULT = INSTANCE;
        FULL = INSTANCE;
        BUBBLE = INSTANCE;
    }

	@Override
	public ProgressPanel getContext() {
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
