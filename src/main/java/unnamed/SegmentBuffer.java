/*
 * Keeps a list of chunk sizes, each tied to the DiskCache that owns it or to null for padding, and
 * the chunks lie back to back in one shared ByteBuffer in the order they were added. writeChunks
 * splits that buffer into one in-memory stream per cache, and the static helpers append a buffer
 * and/or stream to a cache's file. The totalBytes and paddingBytes counters grow with every add,
 * and clear resets everything so the object can be reused.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SegmentBuffer {
    String tag;
    int index;
    int count;
    ByteBuffer buffer;
    /**
     * Parallel to sources: entry i of each describes the same chunk.
     */
    final List<Integer> sizes;
    final List<DiskCache> sources;
    private long totalBytes;
    private long paddingBytes;
    boolean dirty;
    boolean flushed;
    double ratio;
    private static final String errorMessage;

    // XOR-decoded at class load
    static {
        char[] chars="".toCharArray();
        for(int i=0;i<chars.length;i++) {
            int mask;
            switch(i%7) {
                case 0: mask=47; break;
                case 1: mask=31; break;
                case 2: mask=11; break;
                case 3: mask=84; break;
                case 4: mask=83; break;
                case 5: mask=112; break;
                default: mask=105; break;
            }
            chars[i]=(char)(chars[i]^(101^mask));
        }
        errorMessage=new String(chars).intern();
    }

    SegmentBuffer(String tag,ByteBuffer buffer,int capacity) {
        this.tag=tag;
        this.count=0;
        this.buffer=buffer;
        this.sizes=new ArrayList<>(capacity);
        this.sources=new ArrayList<>(capacity);
        this.totalBytes=0;
        this.paddingBytes=0;
        this.dirty=false;
        this.flushed=false;
    }

    public void clear() {
        this.tag="";
        this.count=0;
        // ByteBuffer.clear only resets position and limit; the old bytes stay until they are
        // overwritten.
        this.buffer.clear();
        this.sizes.clear();
        this.sources.clear();
        this.totalBytes=0;
        this.paddingBytes=0;
        this.dirty=false;
        this.flushed=false;
    }

    public void addPadding(int size) {
        add(null,size);
        // Padding also counts toward totalBytes, through add.
        paddingBytes+=size;
    }

    public void add(DiskCache source,int size) {
        sources.add(source);
        sizes.add(size);
        totalBytes+=size;
    }

    // Copies each chunk from the buffer into the stream of its source; empty and padding chunks are skipped.
    public int writeChunks(Map<DiskCache,OwnedByteArrayStream> streamMap,byte[] tempBuffer) throws IOException {
        int totalWritten=0;
        int offset=0;

        // Example: sizes [4,2,3] with sources [A,null,B] copy bytes 0-3 to A's stream, skip bytes
        // 4-5, copy bytes 6-8 to B's stream, and return 7.
        for(int i=0;i<sizes.size();i++){
            buffer.position(offset);
            final int size=sizes.get(i);
            final DiskCache cache=sources.get(i);

            if(size==0||cache==null) {
                // The offset still advances, so later chunks are read from the right place.
                offset+=size;
                continue;
            }

            if(size<0) throw new IOException(errorMessage);

            // Each cache gets a single stream, created on its first chunk and reused for the rest.
            final OwnedByteArrayStream stream=streamMap.computeIfAbsent(cache,OwnedByteArrayStream::new);

            // tempBuffer must hold the largest chunk, or get throws IndexOutOfBoundsException.
            buffer.get(tempBuffer,0,size);
            stream.write(tempBuffer,0,size);
            offset+=size;
            totalWritten+=size;
        }

        return totalWritten;
    }

    public static void writeBufferAndStream(DiskCache cache,ByteBuffer buffer,OwnedByteArrayStream stream) throws IOException {
        File file=cache.getFile2();
        try(FileOutputStream fileOut=openAppendStream(file);FileChannel fc=fileOut.getChannel()) {
            // The buffer bytes land in the file before the stream's bytes.
            if(buffer!=null) fc.write(buffer);
            if(stream!=null) stream.writeTo(fileOut);
        }
    }

    public static void writeStream(DiskCache cache,OwnedByteArrayStream stream) throws IOException {
        File file=cache.getFile2();
        try(FileOutputStream fileOut=openAppendStream(file);FileChannel fc=fileOut.getChannel()) {
            stream.writeTo(fileOut);
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public static FileOutputStream openAppendStream(File file) throws IOException {
        File parentDir=file.getParentFile();
        if(parentDir!=null) {
            parentDir.mkdirs();
        }

        // Both branches open in append mode, so existing file content is kept.
        if(file.createNewFile()) {
            return new FileOutputStream(file,true);
        }
        return new FileOutputStream(file,true);
    }

    public long getPaddingBytes() {
        return paddingBytes;
    }
}
