/*
 * Holds one tile's Snapshot either as a live object or as a deflated, serialized byte array, and
 * copies tile files into packed output with one text index line per tile. store parks a snapshot,
 * compress turns the parked snapshot into compressed bytes, and loadSnapshot hands back the parked
 * snapshot if there is one, else the inflated bytes, else a new empty Snapshot. Children are
 * created on demand through the context's tile factory, and writeChildren walks the tree depth
 * first, appending each tile's file. One atomic flag controls exclusive use, which callers take
 * through acquire or tryAcquire in exchange for a Lease.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

@Deprecated
public class DiskCache extends SpatialTile {
    /**
     * Exclusive-use flag; compareAndSet(false, true) lets only one caller take it while it is
     * false.
     */
    AtomicBoolean locked = new AtomicBoolean();

    public File getFile2() {
        // Resolves against path, so setPath must run first; while path is null the resolve call
        // throws NullPointerException.
        return path.resolve(getId() + StorageKind.TILE.getSuffix()).toFile();
    }

    public int getTouchCount() {
        return touchCount;
    }

    private int touchCount = 0;
    private Path path;


    public double getLastTouched() {
        return lastTouched;
    }

    /**
     * Wall-clock milliseconds held as a double; touch and store refresh it.
     */
    private double lastTouched = System.currentTimeMillis();

    synchronized public Snapshot loadSnapshot() {
        // Take-and-clear: a parked snapshot is handed to the caller exactly once, and the next
        // load falls back to the compressed bytes.
        Snapshot snapshot1 = snapshot;
        snapshot = null;
        if (snapshot1 != null) {
            return snapshot1;
        }

        // compressed is not cleared here, so every later load inflates and deserializes it again
        // into a new object.
        if (compressed != null) {
            ObjectInputStream objectInput = null;
            try {
                objectInput = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(compressed)));
                Object object = objectInput.readObject();
                // A decoded object that is not a Snapshot, or a read failure, falls through to a
                // fresh snapshot below.
                if (object instanceof Snapshot) {
                    return (Snapshot) object;
                }
            } catch (ClassNotFoundException | IOException e) {
                Log.LOG.error(strings25[0]);
                Log.LOG.error(Log.stackTrace(e));
            }
        }
        int capacity = getCapacity();
        // The fresh snapshot is sized as capacity cubed, e.g. capacity 16 gives 16*16*16 = 4096.
        return new Snapshot(capacity * capacity * capacity);
    }

    @Override
    public String toString() {
        String id = String.valueOf(getId());
        return strings25[2] + id;
    }

    public DiskCache(BoundingBox2 bb) {
        super(bb);
    }

    public static Function<BoundingBox2, SpatialTile> factory2() {
        return DiskCache::new;
    }

    public Lease acquire() throws InterruptedException {
        // spins until the lock flag can be taken
        while (true) {
            // Succeeds only when the flag is false and sets it in the same atomic step.
            if (locked.compareAndSet(false, true)) {
                return new Lease(this);
            }
            // Polls about once per millisecond until the flag is free; an interrupt ends the wait
            // with InterruptedException.
            Thread.sleep(1);
        }
    }


    public Lease tryAcquire() throws CloseException {
        if (locked.compareAndSet(false, true)) {
            return new Lease(this);
        }
        // Non-blocking variant: fails at once instead of waiting.
        throw new CloseException();
    }

    public DiskCache getChild(byte quadrant) {
        synchronized (getChildren()) {
            // the child is created on first access
            if (!(childAt(quadrant) instanceof DiskCache) && getContext() instanceof Bounds2) {
                setChild(quadrant, (DiskCache) ((Bounds2) getContext()).createTile(childBounds(quadrant)));
            }
            return (DiskCache) childAt(quadrant);
        }
    }

    public synchronized void addUsage(int όλα, int size) {
        // depth and totalSize are inherited counters; this method only accumulates into them under
        // the object lock.
        depth += όλα;
        totalSize += size;
    }

    public long writeTo(StringBuilder sb, OutputStream output, long offset, String sep, String legendSep, ProgressModel progressModel) {
        File file = getFile2();
        // File.length() is 0 for a missing file, so a missing tile reports size 0 and writes
        // nothing.
        int size = (int) file.length();
        if (file.exists()) {
            try (FileInputStream input = new FileInputStream(file)) {
                long l = System.currentTimeMillis();
                IOUtils.copy(input, output);
                progressModel.addSums(System.currentTimeMillis() - l, size);
                // Index line is "id offset size"; offset is the caller's running position, and the
                // returned size lets it advance.
                sb.append(getId() + " " + offset + " " + size + "\n");
            } catch (FileNotFoundException e) {
                Log.LOG.debug(Log.stackTrace(e));
            } catch (IOException e) {
                Log.LOG.debug(Log.stackTrace(e));
            }
        }

        return size;

    }

    private static final int BRANCHING = 7;
    private byte[] compressed;
    private Snapshot snapshot;

    public static void writeEntry(FileOutputStream headers, String inputpath, String suffix, int width, int height, EntryHeader eh, int x, String s0) {
        String short_id = formatLabel(x, s0, eh, width, height, false);
        String dec;

        int skipped = 0;
        try {
            dec = inputpath + "" + s0 + suffix;
            FileInputStream fileInputStream = new FileInputStream(dec);
            int size = fileInputStream.available();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            // If the first directory is missing, the second path is created; the two use different
            // table entries.
            File new2 = new File(inputpath + strings25[1]);
            if (!new2.exists() || !new2.isDirectory()) {
                File new3 = new File(inputpath + strings25[3]);
                new3.mkdirs();
            }
            Object variableForArguments[] = null;
            String parentPath = inputpath + strings25[3] + short_id + suffix;
            File new1 = new File(parentPath);
            {
                // Opened in append mode, so each call adds to the end of the shared per-label
                // file.
                FileOutputStream fos = new FileOutputStream(new1, true);
                if (!new1.exists()) {
                    new1.createNewFile();
                }
                // Length before the copy is this entry's start offset, e.g. a 1000-byte file
                // receiving 200 bytes gets the header "s0 1000 200".
                long l = new1.length();
                IOUtils.copy(fileInputStream, fos);
                fos.close();
                fileInputStream.close();
                headers.write((s0 + " " + l + " " + size + "\n").getBytes());
                headers.flush();

            }

        } catch (FileNotFoundException e) {
            Log.LOG.debug(Log.stackTrace(e));
        } catch (IOException e) {
            Log.LOG.debug(Log.stackTrace(e));
        }
    }

    public int writeChildren(FileOutputStream headers, String inputpath, String suffix, int width, int height, EntryHeader eh, int x) {
        // The tile's own index, not the counter x, is passed on as the entry position.
        writeEntry(headers, inputpath, suffix, width, height, eh, getIndex(), String.valueOf(getId()));

        // Visits up to eight child slots in order; x rises by one before each non-null child, so a
        // node with two leaf children and x = 0 returns 2.
        for (int i = 0; i < 8; i++) {
            DiskCache child = (DiskCache) childAt(i);
            if (child != null) {
                x++;
                System.out.println(strings25[4] + x);
                x = child.writeChildren(headers, inputpath, suffix, width, height, eh, x);
            }
        }
        return x;
    }

    public void setPath(Path path) {
        this.path = path;
    }


    public void touch() {
        lastTouched = System.currentTimeMillis();
        touchCount++;
    }

    /**
     * Only parks the snapshot uncompressed and updates usage stats; compress must be called later
     * to shrink it. Always returns 0.
     */
    public synchronized int store(Snapshot snapshot) throws IOException {
        lastTouched = System.currentTimeMillis();
        touchCount++;
        this.snapshot = snapshot;
        return 0;
    }

    /**
     * Serializes the parked snapshot through a deflater into compressed, then drops the live
     * object.
     */
    synchronized public int compress() throws IOException {
        if (this.snapshot == null) {
            return 0;
        }
        int uncompressedSize = this.snapshot.getByteSize();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream objectOutput = new ObjectOutputStream(new DeflaterOutputStream(baos));
        objectOutput.writeObject(snapshot);
        // Closing finishes the deflater stream; without it baos would hold an incomplete stream.
        objectOutput.close();
        compressed = baos.toByteArray();
        this.snapshot = null;

        // Bytes saved, e.g. 4096 uncompressed and 600 compressed gives 3496; it goes negative if
        // compression expands the data.
        return uncompressedSize - compressed.length;
    }


    public int countChildren() {
        int c = 0;
        // Counts only occupied slots in the children array.
        for (Node3 childNode : getChildren()) {
            if (childNode != null) {
                c++;
            }
        }
        return c;
    }

    private static final String[] strings25;

    // decodes the string table
    static {
        {
            String[] strings = new String[5];
            int i = 0;
            String s = "";
            int S = s.length();
            char c = 27;
            int k = -1;

            // Each chunk's length is read from the character just before it, and every character
            // is XORed with key ^ n, where n cycles through seven constants by position.
            if (s.isEmpty()) { java.util.Arrays.fill(strings, ""); strings25 = strings; } else decoding:
            while (true) {
                int key = 16;
                k += 1;
                String e = s.substring(k, k + c);
                int r = -1;

                while (true) {
                    char[] chars = e.toCharArray();
                    int i5 = 0;
                    do {
                        int n;
                        switch (i5 % 7) {
                            case 0:
                                n = 64;
                                break;
                            case 1:
                                n = 65;
                                break;
                            case 2:
                                n = 127;
                                break;
                            case 3:
                                n = 117;
                                break;
                            case 4:
                                n = 101;
                                break;
                            case 5:
                                n = 94;
                                break;
                            default:
                                n = 114;
                                break;
                        }
                        chars[i5] = (char) (chars[i5] ^ (key ^ n));
                        i5++;
                    } while (i5 < chars.length);
                    String decoded = new String(chars).intern();
                    switch (r) {
                        case 0:
                            strings[i++] = decoded;
                            if ((k += c) < S) {
                                c = s.charAt(k);
                                break;
                            }
                            strings25 = strings;
                            break decoding;

                        default:
                            strings[i++] = decoded;
                            if ((k += c) < S) {
                                c = s.charAt(k);
                                continue decoding;
                            }
                            s = "";
                            S = s.length();
                            c = '\r';
                            k = -1;
                            break;

                    }
                    key = 117;
                    k += 1;
                    e = s.substring(k, k + c);
                    r = 0;
                }
            }
        }
    }
}
