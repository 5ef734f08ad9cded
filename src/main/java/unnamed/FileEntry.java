/*
 * Models one entry of a packed archive: a file's bytes located by a start and end offset, or, for
 * writable entries, a link to a following entry that holds the data. readAll walks an archive
 * stream, building one entry per record through accept, and writeTo emits the same record layout:
 * an int size, then either an int link offset or the raw data, then the UTF-encoded name. Writable
 * entries create and link a sibling while reading and store its range through updateRanges. The
 * range field, the file and the parent link are the state that accept, writeTo, readBytes and
 * exportTo share.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class FileEntry extends BaseEntry
{
    public FileEntry(final @TypeUseAnnotation File file, final long offset, final long endOffset) {
        // The offsets go only to the superclass; the range here starts out fresh and is set later
        // by accept or writeTo.
        super(offset, endOffset);

        this.file = Objects.requireNonNull(file);

        this.range = new Range3();

        final long fileSize = file.length();
        // writeTo stores the size as a four-byte int, so a larger file could not be recorded.
        if (fileSize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(strings[2] + file);
        }
    }

    public FileEntry(final @TypeUseMarker File file, final long offset) {
        // A null file gives length 0 here, so the null reaches the main constructor's
        // requireNonNull check and fails there.
        this(file, offset, offset + (file == null ? 0L : file.length()));
    }

    public FileEntry(final @TypeUseAnnotation File file) {
        this(file, 0L);
    }

    /**
     * Reads the entries of the archive file at {@code path}, one after the other up to its end.
     *
     * @return the entries read; those read before a failure when the file cannot be read whole
     */
    public static List<FileEntry> readAll(final Path path)
    {
        final List<FileEntry> entries = new ArrayList<>();
        final File archive = path.toFile();
        // Each loop pass builds an entry at the current stream position and lets accept consume
        // exactly one record, so the next pass starts at the following record.
        try (final CountingDataInputStream input = new CountingDataInputStream(
                new BufferedInputStream(new FileInputStream(archive)))) {
            while (input.available() > 0) {
                final FileEntry entry = new FileEntry(archive, input.getPosition());
                // A record that fails to parse ends the walk and is not added, so the list holds
                // only the entries before it.
                if (!entry.accept(input)) {
                    break;
                }
                entries.add(entry);
            }
        }
        catch (IOException ex)
        {
            // An I/O failure is logged, not thrown, and the entries gathered so far are still
            // returned.
            Log.LOG.error(Log.describe(ex));
        }
        return entries;
    }

    /** The path of the file the entry holds. */
    public String getPath()
    {
        return this.getFile().getPath();
    }

    public FileEntry(final @TypeUseAnnotation FileEntry fileEntry) {
        super(fileEntry);
        this.file   = fileEntry.getFile();
        // The copy shares the file but gets no next entry and its own range built from the
        // source's range.
        this.parent = null;
        this.range  = new Range3(fileEntry.getRange());
    }

    @Override
    public FileEntry duplicate()
    {
        return new FileEntry(this);
    }

    @Override
    public @TypeUseAnnotation EntryType getKind()
    {
        return EntryType.RAW_FILE;
    }

    public @TypeUseAnnotation File getFile()
    {
        return this.file;
    }

    public final @TypeUseAnnotation Range3 getRange()
    {
        return this.range;
    }

    public final long getOffset()
    {
        return this.getRange().getStart();
    }

    public final long getEndOffset()
    {
        return this.getRange().getEnd();
    }

    public final long getSize()
    {
        return this.getRange().getLength();
    }

    public final boolean isEmpty()
    {
        return this.getRange().getLength() == 0L;
    }

    public int getHeaderLength()
    {
        // With the extra int for the link offset this gives 8 for writable entries and 4
        // otherwise.
        final int additionalLengthForWritableEntries = this.isWritable() ? Integer.BYTES : 0;
        return Byte.BYTES + 3 + additionalLengthForWritableEntries;
    }

    public String getFileName()
    {
        if (this.getFile() == null)
        {
            return null;
        }

        return this.getFile().getName();
    }

    @Override
    public boolean exists()
    {
        // Only an entry with a source that FileChecks reports as missing counts as absent.
        if (this.getSource() == null)
            return true;
        else if (!FileChecks.exists(this.getSource()))
            return false;

        return true;
    }

    @Override
    public boolean isVirtual()
    {
        return true;
    }

    public boolean setFileName(final @TypeUseMarker File fileName)
    {
        // An invalid argument leaves the current file untouched and reports false.
        if (CollectionUtils.isInvalid(fileName))
        {
            return false;
        }

        // Only the last path element is kept, so "dir/sub/a.txt" becomes "a.txt".
        this.file = new File(fileName.getName());

        if (this.getFileInfo().needsWarning())
        {
            Log.LOG.warn(strings[9]);
        }

        return true;
    }

    public @TypeUseAnnotation FileInfo getFileInfo()
    {
        return FileInfo.fromFile(this.file);
    }

    public @TypeUseAnnotation Metadata getMetadata()
    {
        // When no MetadataEntry is found, the shared empty metadata is returned instead of null.
        final MetadataEntry metaData = this.getParent().find(MetadataEntry.class);

        if (metaData == null)
        {
            return Metadata.EMPTY;
        }

        return metaData.getMetadata();
    }

    @Override
    public String toString()
    {
        String string = String.format(strings[3], super.toString(), this.getFileName(), this.getRange());

        if (this.hasNext())
        {
            String string2 = String.valueOf(this.isWritable() ?  strings[6] : strings[13]);

            // The writable flag and the linked entry's base range are appended only when a next
            // entry exists.
            string += strings[10] + string2 + strings[11] + String.valueOf(this.parent.getBaseRange());
        }

        return string;
    }

    @Override
    public boolean writeTo(final DataOutputStream outputStream) throws IOException
    {
        if (!super.writeTo(outputStream))
        {
            return false;
        }

        final long fileSize = this.getFile().length();

        // The field order here (size, then link or data, then name) is the order accept reads
        // back.
        outputStream.writeInt((int) fileSize);

        // The range begins at the current stream size, that is just after the size int, and spans
        // the file's length.
        this.updateRange(outputStream.size(), outputStream.size() + fileSize);

        if (this.isWritable())
        {
            if (!this.hasNext())
            {
                // A missing next entry is looked up once before the link offset is written.
                this.findNext();
            }

            int value = 0;

            if (!this.hasNext())
            {
                LOG_ERROR_NO_NEXT(this);
            }
            else
            {
                // The linked entry's start offset is written; 0 is written and an error logged
                // when no entry could be found.
                value = (int) this.parent.getStart();
            }

            outputStream.writeInt(value);
        }
        else if (!this.writeFileData(outputStream, fileSize, this.getFile()))
        {
            return false;
        }

        // The name is written last in both branches, so readers must consume the data or link
        // first.
        outputStream.writeUTF(this.file.getName());

        return true;
    }

    private static void LOG_ERROR_NO_NEXT(final FileEntry entry)
    {
        Log.LOG.error(strings[8] + entry);
    }

    @Override
    public boolean differsInWritable(final BaseEntry baseEntry)
    {
        if (!super.differsInWritable(baseEntry))
        {
            return false;
        }

        // A different entry only counts when the superclass check passes and it is a FileEntry
        // with an equal file.
        if (baseEntry instanceof final FileEntry fileEntry)
        {
            return fileEntry.getFile().equals(this.getFile());
        }

        return false;
    }

    @Override
    public boolean accept(final CountingDataInputStream byteSource) throws IOException
    {
        if (!super.accept(byteSource))
        {
            return false;
        }

        final long fileSize = byteSource.readInt();

        if (this.isWritable())
        {
            final long parentStartOffset = byteSource.readInt();

            // The position difference measures the bytes readUTF took, including its two-byte
            // length prefix.
            final long startOfFileNameLength = byteSource.getPosition();

            final String fileNameRaw = byteSource.readUTF();

            final long fileNameLengthSize = byteSource.getPosition() - startOfFileNameLength;

            this.setFileName(new File(fileNameRaw));

            if (this.hasNext())
            {
                Log.LOG.error(strings[1]);
            }
            else if (!this.link(this.createSibling()))
            {
                Log.LOG.error(strings[14]);
            }

            // The sibling, not this entry, gets the ranges computed from the stored link offset,
            // with 11 bytes allowed for its header.
            this.next().updateRanges(parentStartOffset, 11L, fileSize, fileNameLengthSize);

            return true;
        }

        if (!FileChecks.isAvailable())
        {
            Log.LOG.error(strings[7]);

            return false;
        }

        // For inline data the range starts right after the size int and spans fileSize bytes.
        final long start = byteSource.getPosition();

        this.updateRange((int) start, start + fileSize);

        // The data is skipped rather than read; a short skip means a truncated archive and the
        // record is rejected.
        final long dataSkipped = byteSource.skip(fileSize);

        if (dataSkipped != fileSize)
        {
            Log.LOG.error(strings[5]);

            return false;
        }

        final String fileNameRaw = byteSource.readUTF();

        this.setFileName(new File(fileNameRaw));

        return true;
    }

    @Override
    protected BaseEntry createSibling()
    {
        final FileEntry newInstance = (FileEntry) super.createSibling();

        // The new sibling must not inherit this entry's range, since accept sets it afresh.
        newInstance.getRange().clear();

        return newInstance;
    }

    private boolean updateRanges(final long parentOffset, final long headerSize, final long fileSize, final long fileNameLengthSize)
    {
        // Only non-writable entries hold data, so a writable sibling is refused here.
        if (this.isWritable())
        {
            Log.LOG.error(strings[0]);

            return false;
        }

        // With parentOffset 100, fileSize 50 and a 6-byte name this gives data 111 to 161 and a
        // total end of 167.
        final long fileHeaderOffset = parentOffset + headerSize;

        final long fileOffset = fileHeaderOffset + fileSize;

        final long totalSize = fileOffset + fileNameLengthSize;

        this.updateRange(fileHeaderOffset, fileOffset);

        // The next entry, if any, is given the same data range as this one.
        this.next().updateRange(fileHeaderOffset, fileOffset);

        this.setRange(parentOffset, totalSize);

        return true;
    }

    @Override
    protected boolean link(final BaseEntry baseEntry)
    {
        if (baseEntry instanceof final FileEntry fileEntry)
        {
            // The link is stored in the parent field, which next() returns.
            this.parent = fileEntry;

            return true;
        }

        return false;
    }

    protected void updateNextRange(final long start, final long end)
    {
        this.getOrCreateNext().setRange(start, end);
    }

    protected void updateRange(final long start, final long end)
    {
        this.getRange().set(start, end);
    }

    @Override
    public @TypeUseAnnotation FileEntry getOrCreateNext()
    {
        return (FileEntry) super.getOrCreateNext();
    }

    public byte[] readBytes(final RandomAccessFile reader) throws IOException
    {
        if (!this.exists() || this.getSize() <= 0)
        {
            // An empty array stands for a missing entry, an empty range or a short read alike.
            return new byte[0];
        }

        reader.seek(this.getOffset());

        final byte[] buffer = new byte[(int) this.getSize()];

        // A single read call is made, so fewer bytes than the size yields the empty array.
        final int dataRead = reader.read(buffer);

        if (dataRead < this.getSize())
        {
            return new byte[0];
        }

        return buffer;
    }

    public boolean exportTo(final @TypeUseMarker File targetPath)
    {
        PathUtils.prepareTarget(targetPath);

        // The target is opened, and so created or truncated, before the writable check can return
        // false.
        try (final DataInputStream inputStream = new DataInputStream(
                this.openStream(false));) {
            try (final FileOutputStream fileOutputStream = new FileOutputStream(targetPath);) {
                if (this.isWritable()) {
                    return false;
                }

                // The stream is moved to the entry's offset by skipping, so copyLarge then copies
                // from there with an input offset of 0.
                if (inputStream.skip(this.getOffset()) != this.getOffset()) {
                    return false;
                }

                final long dataTransferred = IOUtils.copyLarge(inputStream, fileOutputStream, 0L, this.getSize());

                // A copy that falls short of the entry's size is logged with both counts and
                // reported as failure.
                if (dataTransferred != this.getSize())
                {
                    Log.LOG.error(strings[4] + this.getSize() + strings[15] + dataTransferred + strings[12] + this.getFileName());

                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            Log.LOG.error(Log.describe(ex));

            return false;
        }

        return true;
    }

    @Override
    public @TypeUseMarker FileEntry next()
    {
        return this.parent;
    }

    @TypeUseAnnotation
    protected File file;

    /**
     * Holds the following linked entry; next() returns it and link sets it.
     */
    @TypeUseMarker
    protected FileEntry parent;

    @TypeUseAnnotation
    protected final Range3 range;
    private static final String[] strings;

    static {
        // Builds the sixteen-entry message table indexed by the log and format calls above, once
        // when the class loads.
        final String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '%';
        int position = -1;
        int seed = 108;
        boolean lastBlock = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int keyChar;
                switch (index % 7) {
                    case 0:
                        keyChar = 74;
                        break;
                    case 1:
                        keyChar = 65;
                        break;
                    case 2:
                        keyChar = 123;
                        break;
                    case 3:
                        keyChar = 16;
                        break;
                    case 4:
                        keyChar = 70;
                        break;
                    case 5:
                        keyChar = 78;
                        break;
                    default:
                        keyChar = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ keyChar));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // switch to the second packed block, which uses another seed
            packed = "";
            packedLength = "".length();
            chunkLength = '!';
            position = -1;
            seed = 62;
            lastBlock = true;
        }
        strings = decoded;
    }
}
