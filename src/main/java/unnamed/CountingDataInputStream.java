/*
 * Wraps any input stream so that each byte read or skipped is counted, and reports an absolute
 * position as a fixed base offset plus that count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class CountingDataInputStream
        extends DataInputStream
{
    /**
     * A field initializer runs after the superclass constructor, so in already holds the
     * CountingInputStream built in the constructor and the cast succeeds.
     */
    final CountingInputStream countingStream = (CountingInputStream)this.in;

    protected final long baseOffset;

    public long getBaseOffset() {
        return this.baseOffset;
    }

    public CountingDataInputStream(InputStream in)
    {
        this(in, 0L);
    }

    public CountingDataInputStream(InputStream in, long baseOffset) {
        super(new CountingInputStream(in));
        this.baseOffset = baseOffset;
    }

    public CountingInputStream getCountingStream() {
        return this.countingStream;
    }

    /**
     * For example, with a base offset of 100 and 20 bytes consumed, the position is 120.
     */
    public long getPosition() {
        return getBaseOffset() + getCountingStream().getByteCount();
    }

    /**
     * Returns the count from before it was zeroed; the base offset is kept, so getPosition drops
     * back to the base offset alone.
     */
    public long resetCount() {
        return getCountingStream().resetByteCount();
    }

    /**
     * Skipping goes through the counting stream, so skipped bytes move the position; the requested
     * count is returned, not a sum of what was skipped.
     */
    public long skip(long bytesToSkip)
            throws IOException
    {
        Settings4[] arrayList = BaseSceneLoader.getContexts();
        long remaining = bytesToSkip;
        Settings4[] list = arrayList;
        // with a null list the first skip happens before the remaining count is checked
        boolean checkFirst; if (list == null) {
            checkFirst = false;
        } else {
            checkFirst = true;
        }
        for (; (!checkFirst) || (remaining > 0L); checkFirst = true) {
            remaining -= getCountingStream().skip(remaining);
        }

        return bytesToSkip;
    }
}
