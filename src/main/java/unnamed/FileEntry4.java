/*
 * Models one entry of a file as a mutable byte range plus an optional place in a TreeNode5 tree,
 * and moves its bytes between streams and the file on disk. Reading goes through process, which
 * stamps the range around a subclass's accept call; writing goes through writeEntry, which buffers
 * writeTo output and then emits it with an int length prefix. Writability is taken from the tree
 * on first use and cached, and it decides where findNext searches for a partner entry of opposite
 * writability. Several lookups reach the file through the parent's root payload, so they need a
 * parent to be set.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public abstract class FileEntry4 implements Cacheable {

    /**
     * Owning tree node; setParent detaches the previous one when it is replaced, and a null parent
     * makes writability default to true.
     */
    @Nullable
    @Deprecated
    protected TreeNode5 parent;

    /**
     * Final but mutated in place by setRange, process and writeEntry, so callers holding getRange
     * see later changes.
     */
    @NotNull
    protected final Range2 range;

    /**
     * Tri-state cache: null means not yet computed by isWritable, otherwise an explicit or derived
     * value.
     */
    @Nullable
    protected Boolean writable;

    public FileEntry4(long startOffset, long endOffset) {
        this.range = new Range2(startOffset, endOffset);
    }

    public FileEntry4() {
        this(0L, 0L);
    }

    public FileEntry4(@NotNull Range2 range) {
        this(range.getMin(), range.getMax());
    }

    public FileEntry4(@NotNull FileEntry4 fileEntry) {
        this(fileEntry.getRange());
    }

    @Override
    public abstract FileEntry4 duplicate();

    /**
     * Replacing a different existing parent first calls detach on the old one, so a node is not
     * left pointing at this entry; setting the same parent again skips the detach.
     */
    @Deprecated
    public boolean setParent(@Nullable TreeNode5 parent) {
        if (parent != null && !(parent instanceof TreeNode5)) {
            return false;
        }
        if (this.parent != null && this.parent != parent) {
            this.parent.detach();
        }
        this.parent = parent;
        return true;
    }

    @Deprecated
    @Nullable
    public TreeNode5 getParent() {
        return this.parent;
    }

    @Deprecated
    public boolean hasParent() {
        return this.parent != null;
    }

    @Deprecated
    @Nullable
    public TreeNode5 getRootParent() {
        return this.hasParent() ?
                this.getParent().getRoot() :
                null;
    }

    /**
     * Only acts when the given node is the current parent: it clears the parent's child link with
     * attachChild(null) before dropping the reference, and returns false otherwise.
     */
    public boolean detachParent(TreeNode5 parent) {
        if (parent == null || this.parent == null || this.parent != parent) {
            return false;
        }
        this.parent.attachChild((FileEntry4) null);
        this.parent = null;
        return true;
    }

    @NotNull
    public abstract Kind getKind();

    public String getKindName() {
        return this.getKind().name();
    }

    @Override
    public String toString() {
        // formats[4] receives the kind, start, end and length, in that order.
        return String.format(formats[4], this.getKind().toString(), this.getRange().getMin(), this.getRange().getMax(), this.getRange().getLength());
    }

    public final boolean setRange(long startOffset, long endOffset) {
        this.range.setBounds(startOffset, endOffset);
        return true;
    }

    public final boolean setRangeFrom(Range2 range) {
        this.range.copyFrom(range);
        return true;
    }

    @NotNull
    public final Range2 getRangeCopy() {
        // Starts at getOffset rather than the stored minimum, so the copy takes in the kind's
        // header bytes before the range start.
        return new Range2(this.getOffset(), this.range.getMax());
    }

    /**
     * Header size is subtracted from the range start; for a start of 100 and a header size of 8
     * this gives 92.
     */
    public final long getOffset() {
        return this.range.getMin() - this.getKind().getHeaderSize();
    }

    public final boolean setOffsetRange(long offset, long endOffset) {
        this.range.setBounds(offset - this.getKind().getHeaderSize(), endOffset);
        return true;
    }

    @NotNull
    public final Range2 getRange() {
        return this.range;
    }

    public final long getStart() {
        return this.range.getMin();
    }

    public final long getEnd() {
        return this.range.getMax();
    }

    public final long getLength() {
        return this.range.getLength();
    }

    public final boolean isEmpty() {
        return this.range.getLength() == 0L;
    }

    /**
     * Keeps the start and sets the end to start plus sizeAfter; for a start of 40 and sizeAfter 16
     * the range becomes 40 to 56.
     */
    protected void extend(long sizeAfter) {
        Range2 newRange = this.range;
        newRange.setBounds(this.getStart(), this.getStart() + sizeAfter);
    }

    /**
     * The file, backing file and existence checks all dereference the parent's root payload, so
     * they need a parent to be attached first.
     */
    public File getFile() {
        return this.getParent().getRootPayload().getFile();
    }

    public File getBackingFile() {
        return this.getParent().getRootPayload().getBackingFile();
    }

    public boolean exists() {
        return this.getParent().getRootPayload().exists();
    }

    public boolean isVirtual() {
        return false;
    }

    public boolean hasNext() {
        return this.next() != null;
    }

    public final void setWritable(boolean writable) {
        this.writable = writable;
    }

    @Nullable
    public FileEntry4 next() {
        return null;
    }

    protected boolean link(@Nullable FileEntry4 next) {
        return false;
    }

    /**
     * Only virtual entries get a sibling, and the base isVirtual returns false. The sibling is a
     * duplicate with the opposite writability, linked back to this entry, and its range reset.
     */
    @Nullable
    protected FileEntry4 createSibling() {
        if (!this.isVirtual()) {
            return null;
        }
        FileEntry4 newEntry = this.duplicate();
        newEntry.setWritable(!this.isWritable());
        newEntry.link(this);
        newEntry.getRange().reset();
        return newEntry;
    }

    @Nullable
    public FileEntry4 getOrCreateNext() {
        if (!this.hasNext()) {
            this.link(this.createSibling());
        }
        return this.next();
    }

    public RandomAccessFile openFile() throws FileNotFoundException {
        return new RandomAccessFile(this.getFile(), "");
    }

    /**
     * With no parent the result is true and is not cached, so attaching a parent later still
     * triggers a lookup. Otherwise the entry is writable when no ancestor of kind
     * ALLNODE_HEAVY_DATA exists, and that answer is cached for later calls.
     */
    public boolean isWritable() {
        if (this.writable == null) {
            if (!this.hasParent()) {
                return true;
            }
            this.writable = this.getParent().findAncestor(Kind.ALLNODE_HEAVY_DATA) == null;
        }
        return this.writable;
    }

    @Nullable
    public Accessor getPredicate() {
        return null;
    }

    /**
     * The range minimum is the stream position before accept and the maximum the position after
     * it, so the range covers exactly the bytes the subclass consumed. A false result from accept
     * is only logged; the range is still set, onProcessed still runs and true is returned.
     */
    protected final boolean process(CountingDataInputStream cdis) throws IOException {
        this.range.setMin(cdis.getPosition());
        if (!this.accept(cdis)) {
            Log.LOG.error(formats[5] + this);
        }
        this.range.setMax(cdis.getPosition());
        this.onProcessed();
        return true;
    }

    protected void onProcessed() {
    }

    public boolean writeTo(DataOutputStream dos) throws IOException {
        return true;
    }

    public boolean accept(CountingDataInputStream cdis) throws IOException {
        return true;
    }

    public final boolean writeEntry(DataOutputStream dos) throws IOException {
        // The body is written to memory first so that its size is known before the length prefix
        // has to be written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2400);
        DataOutputStream calcDos = new DataOutputStream(baos);
        if (!this.writeTo(calcDos)) {
            return false;
        }

        // length prefix, then the buffered body
        dos.writeInt(calcDos.size());
        // The range is measured on dos.size() after the prefix, so it covers the body only; if dos
        // held 10 bytes and the body is 20, the prefix takes 10 to 13 and the range becomes 14 to
        // 34.
        this.range.setMin(dos.size());
        baos.writeTo(dos);
        this.range.setMax(dos.size());
        return true;
    }

    /**
     * Returns null when CollectionUtil.isEmpty flags the file. With stackStart set, the stream is
     * skipped forward to the range start, and a short skip closes the stream and returns null
     * instead of leaving it at a wrong position.
     */
    @Nullable
    protected InputStream openStream(boolean stackStart) throws IOException {
        if (CollectionUtil.isEmpty(this.getFile())) {
            return null;
        }
        FileInputStream stream = new FileInputStream(this.getFile());
        if (stackStart) {
            long targetOffset = this.getStart();
            if (stream.skip(targetOffset) != targetOffset) {
                stream.close();
                return null;
            }
        }

        return stream;
    }

    @NotNull
    protected InputStream openChannelStream(@NotNull RandomAccessFile raFile) throws IOException {
        // The stream reads from the channel's current position, so seeking the channel to the
        // range start first makes reading begin at the entry's first byte.
        return Channels.newInputStream(raFile.getChannel().position(this.getStart()));
    }

    public InputStream openInputStream() throws IOException {
        return this.openChannelStream(this.openFile());
    }

    /**
     * Copies the first rangeLength bytes of inputFile into dos, and succeeds only when exactly
     * that many were copied; a file shorter than rangeLength logs both counts and returns false.
     * Any exception is logged and also gives false.
     */
    public boolean exportTo(@NotNull DataOutputStream dos, long rangeLength, @Nullable File inputFile) {
        if (CollectionUtil.isEmpty(inputFile) || new File("").equals(inputFile)) {
            Log.LOG.error(FileEntry4.formats[8] + inputFile);
            return false;
        }
        try {
            try (FileInputStream fis = new FileInputStream(inputFile)) {
                long writtenBytes = IOUtils.copyLarge(fis, dos, 0L, rangeLength);
                if (writtenBytes == rangeLength) {
                    return true;
                }

                Log.LOG.error(formats[6] + rangeLength + formats[3] + writtenBytes + formats[2] + inputFile);
                return false;
            }
        } catch (Exception ioException) {
            Log.LOG.error(Log.formatException(ioException));
        }
        return false;
    }

    public boolean differsInWritable(@Nullable FileEntry4 otherEntry) {
        // Exclusive-or of the two writability flags; a null other entry counts as not differing.
        return otherEntry != null && otherEntry.isWritable() ^ this.isWritable();
    }

    public FileEntry4 findIn(TreeNode5 node, ChildMode childMode) {
        // Searches the node in the given childMode for a child whose entry has the opposite
        // writability to this one.
        return node.findEntry(child -> this.differsInWritable(child.getEntry()), childMode);
    }

    /**
     * An existing next entry is returned as is. Otherwise findNext supplies a partner, and when
     * linking succeeds the partner is linked back to this entry, so both directions agree.
     */
    public FileEntry4 getLast() {
        if (this.hasNext()) {
            return this.next();
        }
        this.link(this.findNext());
        if (this.hasNext()) {
            this.next().link(this);
        }
        return this.next();
    }

    @Nullable
    public FileEntry4 findNext() {
        // The search starts from the tree root and needs an ALLNODE_HEAVY_DATA child directly
        // under it. Non-writable entries then move the search scope to the first LOCATOR found
        // depth-first under the root. Each failed step logs and returns null.
        TreeNode5 parentNode = this.getRootParent();
        if (parentNode == null) {
            return null;
        }

        TreeNode5 nextWhere = parentNode.findChild(Kind.ALLNODE_HEAVY_DATA, ChildMode.CHILD_DIRECT);
        if (nextWhere == null) {
            Log.LOG.error(FileEntry4.formats[1]);
            return null;
        }
        if (!this.isWritable() && (nextWhere = parentNode.findChild(Kind.LOCATOR, ChildMode.DFS)) == null) {
            Log.LOG.error(FileEntry4.formats[7] + this);
            return null;
        }

        FileEntry4 nextEntry = this.findIn(nextWhere, ChildMode.DFS);
        if (nextEntry == null) {
            Log.LOG.error(FileEntry4.formats[0] + this.getKindName());
            return null;
        }
        return nextEntry;
    }

    /**
     * The Cacheable methods default to null here, for subclasses to override.
     */
    @Override
    @Nullable
    public Stream<PropertyKey3> streams() {
        return null;
    }

    @Override
    @Nullable
    public String describe() {
        return null;
    }

    @Override
    @Nullable
    public Object lookup(String key, String... args) {
        return null;
    }

    @Override
    @Nullable
    public Collection<MenuEntry> query(ClickContext clickCtx) {
        return null;
    }

    public static void setStringTable(String[] stringTable) {
        FileEntry4.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    /**
     * Set to null during class initialization and replaced only through setStringTable.
     */
    private static String[] stringTable;

    private static final String[] formats;

    static {
        // Fills the nine-slot formats table used by toString and the log messages. It runs once at
        // class initialization, before any of those uses.
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunk = '#';
        int pos = -1;
        FileEntry4.setStringTable((String[]) null);
        if (encoded.isEmpty()) { Arrays.fill(decoded, ""); formats = decoded; } else
        l1:
        while (true) {
            int key = 127;
            pos++;
            String part = encoded.substring(pos, pos + chunk);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = part.toCharArray();
                int len = chars.length;
                int offset = 0;
                int limit = len;
                char[] chars1 = chars;
                int partKey = key;
                int loop;
                if (len <= 1) {
                    loop = 0;
                } else {
                    loop = 1;
                }
                while (true) {
                    if (loop != 0) {
                        int limit2 = limit;
                        char[] chars2 = chars1;
                        int key2 = partKey;
                        limit = limit2;
                        if (limit2 <= offset) {
                            String decodedString = new String(chars1).intern();
                            int limit3 = limit;
                            switch (currentStage) {
                                case 0:
                                    decoded[index++] = decodedString;
                                    if ((pos += chunk) < encodedLength) {
                                        chunk = encoded.charAt(pos);
                                        break;
                                    }
                                    formats = decoded;
                                    break l1;
                                default:
                                    decoded[index++] = decodedString;
                                    if ((pos += chunk) < encodedLength) {
                                        chunk = encoded.charAt(pos);
                                        continue l1;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunk = '2';
                                    pos = -1;
                                    break;
                            }
                            key = 53;
                            pos++;
                            part = encoded.substring(pos, pos + chunk);
                            stage = 0;
                            break;
                        }
                        loop = 0;
                        continue;
                    }
                    int key2 = partKey;
                    char[] chars2 = chars1;
                    int idx = offset;
                    while (true) {
                        char[] chars3 = chars2;
                        int idx2 = idx;
                        int key3 = key2;
                        char ch = chars2[idx];
                        int mask;
                        switch (offset % 7) {
                            case 0:
                                mask = 47;
                                break;
                            case 1:
                                mask = 102;
                                break;
                            case 2:
                                mask = 58;
                                break;
                            case 3:
                                mask = 106;
                                break;
                            case 4:
                                mask = 51;
                                break;
                            case 5:
                                mask = 25;
                                break;
                            default:
                                mask = 4;
                                break;
                        }
                        chars3[idx2] = (char) (ch ^ (key3 ^ mask));
                        offset++;
                        if (partKey != 0) {
                            loop = 1;
                            break;
                        }
                        key2 = partKey;
                        chars2 = chars1;
                        idx = partKey;
                    }
                }
            }
        }
    }
}
