/*
 * Serves points that are already in memory: a byte buffer of fixed-size records, which a
 * PointDecoder turns into Point2 values. Loading is therefore a no-op, and the cache and file
 * checks always report true.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

class BufferSource implements PointSource {
    private final int totalBytes;
    private final int recordSize;
    private final ByteBuffer buffer;
    private final PointDecoder decoder;
    private final String name;

    BufferSource(final int totalBytes, final int recordSize, final ByteBuffer buffer, final PointDecoder decoder, final String name) {
        this.totalBytes = totalBytes;
        this.recordSize = recordSize;
        this.buffer = buffer;
        this.decoder = decoder;
        this.name = name;
    }

    @Override
    public long getCount() {
        // Integer division drops a trailing partial record, so 1000 bytes with 24-byte records
        // gives 41. A zero record size throws ArithmeticException.
        return (long) (this.totalBytes / this.recordSize);
    }

    @Override
    public CompletableFuture<Boolean> loadAsync() {
        return CompletableFuture.completedFuture(Boolean.TRUE);
    }

    @Override
    public Iterator<Point2> iteratorAt(final int stride) {
        // The duplicate gives each iterator its own position and limit over the shared content, so
        // repeated iterations do not disturb one another or the stored buffer.
        return this.decoder.iterate(stride, this.buffer.duplicate());
    }

    @Override
    public boolean hasCache() {
        return true;
    }

    @Override
    public boolean isFileAvailable() {
        return true;
    }

    @Override
    public String describe() {
        return this.name;
    }
}
