/*
 * Buffers writes to a file and records the time of the latest activity. Construction and every
 * write, flush or ByteBuffer write update lastModified. Streams compare by how many bytes sit in
 * the buffer, not yet flushed, so those holding the most sort first.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TimestampedOutputStream
        extends BufferedOutputStream
        implements AutoCloseable, Comparable<TimestampedOutputStream>
{
    public TimestampedOutputStream(File file, int bufferSize)
            throws IOException
    {
        super(SegmentBuffer.openAppendStream(file), bufferSize);
        this.file = file;
        touch();
    }

    public synchronized void write(int b)
            throws IOException
    {
        super.write(b);
        touch();
    }

    public synchronized void write(byte[] buffer, int offset, int length)
            throws IOException
    {
        super.write(buffer, offset, length);
        touch();
    }

    public synchronized void flush()
            throws IOException
    {
        super.flush();
        touch();
    }

    /**
     * Stores the current time in lastModified and returns it.
     */
    private long touch() {
        this.lastModified = System.currentTimeMillis();
        return this.lastModified;
    }

    public int compareTo(TimestampedOutputStream fos)
    {
        // count is BufferedOutputStream's unflushed byte count; arguments are swapped, so 500
        // buffered bytes sort before 20.
        return Integer.compare(fos.count, this.count);
    }

    /**
     * Copies the buffer's remaining bytes into a new array, which moves its position to its limit,
     * then writes them and returns how many; an empty buffer writes nothing and returns 0.
     */
    public int writeBuffer(ByteBuffer buffer)
            throws IOException
    {
        touch();
        byte[] dst = new byte[buffer.remaining()];
        buffer.get(dst, 0, dst.length);
        super.write(dst, 0, dst.length);
        return dst.length;
    }

    public File getFile() {
        return this.file;
    }

    public long getCount() {
        // Gives only the bytes buffered since the last flush, not the total written to the file.
        return this.count;
    }

    private final File file;
    long lastModified;
}
