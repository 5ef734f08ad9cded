/*
 * Holds bytes in memory for a disk cache owner and orders buffers by size, largest first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

class DiskCacheBuffer
        extends ByteArrayOutputStream
        implements Comparable<DiskCacheBuffer>
{
    public int compareTo(DiskCacheBuffer other)
    {
        // Arguments are swapped, so a buffer holding 30 bytes sorts before one holding 10.
        return Integer.compare(other.count, this.count);
    }

    public int getSize() {
        return this.count;
    }

    public DiskCache getOwner() {
        return this.owner;
    }

    DiskCacheBuffer(DiskCache owner)
    {
        this.owner = owner;
    }

    final DiskCache owner;
}
