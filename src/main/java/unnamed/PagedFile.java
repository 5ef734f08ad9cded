package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A file of tagged sections, split into pages. It starts with the number of sections; each
 * section is a tag (the code of a {@link Kind}), the length of its body and the body. The tags
 * found while reading are kept in an index with the offsets of their bodies.
 *
 * @param <T> the kind of entity the pages hold
 */
public abstract class PagedFile<T extends Entity> {

	/** The tags found, with the offsets of their bodies. */
	public static final class Index {
		private final Map<Kind, Long> offsets = new LinkedHashMap<>();

		/** Whether the tag was found; the search mode only says where the caller looks. */
		public boolean contains(Kind kind, SearchMode mode) throws IOException {
			return offsets.containsKey(kind);
		}

		void put(Kind kind, long offset) {
			offsets.put(kind, offset);
		}

		long offsetOf(Kind kind) {
			Long offset = offsets.get(kind);
			return offset == null ? -1L : offset;
		}

		boolean isEmpty() {
			return offsets.isEmpty();
		}

		@Override
		public String toString() {
			return offsets.toString();
		}
	}

	protected final Class<T> type;
	protected final boolean debug;
	protected final Config3 config;

	private Index root = new Index();
	protected boolean hasChecksumIndex;
	protected long dataOffset = -1;
	protected File pageFile;
	protected EntryHeader layout;
	protected int pageCount;
	protected int pageIndex;
	protected long bytesRead;
	protected long pointCount;
	protected long nodeCount;
	private Path path;
	private float progress;
	private Consumer<Float> progressListener;
	private CountingDataInputStream input;

	protected PagedFile(Class<T> type, boolean debug, Config3 config) {
		this.type = type;
		this.debug = debug;
		this.config = config;
	}

	// ---------------------------------------------------------------- tags

	/** Reads a tag: the code of a kind. */
	public static Kind readTag(CountingDataInputStream in) throws IOException {
		int code = in.readShort();
		Kind[] kinds = Kind.values();
		return code >= 0 && code < kinds.length ? kinds[code] : Kind.UNDEFINED;
	}

	public static void writeTag(DataOutputStream out, Kind kind) throws IOException {
		out.writeShort(kind.ordinal());
	}

	/** Writes a section holding a number of {@code bytes} bytes; returns the bytes written. */
	public static long writeLong(DataOutputStream out, long value, int bytes) throws IOException {
		Kind.writeLength(out, bytes);
		for (int i = bytes - 1; i >= 0; i--) {
			out.writeByte((int) (value >>> (8 * i)));
		}
		return bytes;
	}

	/** Writes a section holding the text in UTF-8; returns the bytes written. */
	public static long writeString(DataOutputStream out, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		Kind.writeLength(out, bytes.length);
		out.write(bytes);
		return bytes.length;
	}

	// ---------------------------------------------------------------- state

	protected void copyFrom(PagedFile<T> other) {
		this.root = other.root;
		this.hasChecksumIndex = other.hasChecksumIndex;
		this.dataOffset = other.dataOffset;
		this.pageFile = other.pageFile;
		this.layout = other.layout;
		this.pageCount = other.pageCount;
		this.pageIndex = other.pageIndex;
		this.pointCount = other.pointCount;
		this.nodeCount = other.nodeCount;
		this.path = other.path;
	}

	public Index getRoot() {
		return root;
	}

	/** Forgets the tags found. */
	public void clearRoot() {
		root = new Index();
	}

	public boolean isEmpty() {
		return root.isEmpty();
	}

	public long getPointCount() {
		return pointCount;
	}

	public long getNodeCount() {
		return nodeCount;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/** The file name of a page: the entity's name and the page number. */
	public String getConfigLabel(int page) {
		return type.getSimpleName() + '_' + page;
	}

	/** The file of a page. */
	public File getPageFile(int page) throws IOException {
		if (path == null) {
			throw new IOException(getConfigLabel(page));
		}
		return path.resolve(getConfigLabel(page)).toFile();
	}

	/** The offset of the body of the tag; -1 when it was not found. */
	public long getOffsetOf(Kind kind) {
		return root.offsetOf(kind);
	}

	/** Checks the page being read; true when it can be used. */
	protected boolean verifyPage() {
		return pageCount == 0 || pageIndex < pageCount;
	}

	public void setProgressListener(Consumer<Float> listener) {
		this.progressListener = listener;
	}

	protected void setProgress(float value) {
		this.progress = value;
		if (progressListener != null) {
			progressListener.accept(value);
		}
	}

	// ---------------------------------------------------------------- reading

	/** Reads the number of sections. */
	public int readHeader(CountingDataInputStream in) throws IOException {
		this.input = in;
		bytesRead += 4;
		return in.readInt();
	}

	/** Reads sections until one of the given tags is found; keeps every tag met in the index. */
	public void findTags(CountingDataInputStream in, Kind[] kinds) throws IOException {
		for (Kind kind : kinds) {
			if (root.offsetOf(kind) < 0) {
				findTag(in, kind);
			}
		}
	}

	/**
	 * Reads sections until the tag is found, reading each section met through
	 * {@link #readTagValue}; returns the tag, or null at the end of the file.
	 */
	public Kind findTag(CountingDataInputStream in, Kind wanted) throws IOException {
		while (in.available() > 0) {
			Kind kind = readTag(in);
			int length = Kind.readLength(in);
			bytesRead += kind.getHeaderSize();
			root.put(kind, bytesRead);
			bytesRead += length;
			if (kind == wanted) {
				if (!readTagValue(in, kind)) {
					in.skipBytes(length);
				}
				return kind;
			}
			if (!readTagValue(in, kind)) {
				in.skipBytes(length);
			}
		}
		return null;
	}

	/** Reads the body of a section this class knows; false for an unknown tag, whose body is then skipped. */
	public boolean readTagValue(CountingDataInputStream in, Kind kind) throws IOException {
		return false;
	}

	/** Reads the header and every section. */
	public void readNodes(CountingDataInputStream in) throws IOException {
		int count = readHeader(in);
		for (int i = 0; i < count && in.available() > 0; i++) {
			Kind kind = readTag(in);
			int length = Kind.readLength(in);
			bytesRead += kind.getHeaderSize();
			root.put(kind, bytesRead);
			bytesRead += length;
			if (!readTagValue(in, kind)) {
				in.skipBytes(length);
			}
		}
	}

	/** Closes the stream being read. */
	public void closeInput() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Log.LOG.error(Log.stackTrace(e));
			}
			input = null;
		}
	}

	// ---------------------------------------------------------------- writing

	public void writeHeader(DataOutputStream out, int sections) throws IOException {
		out.writeInt(sections);
		bytesRead += 4;
	}

	/** Writes a section for each tag. */
	public void writeTags(DataOutputStream out, Kind[] kinds) throws IOException {
		for (Kind kind : kinds) {
			writeEntry(out, kind);
		}
	}

	/** Writes one section: its tag then its body. */
	public void writeEntry(DataOutputStream out, Kind kind) throws IOException {
		long start = out.size();
		writeTag(out, kind);
		long body = writeEntryBody(out, kind);
		if (body == 0) {
			Kind.writeLength(out, 0);
		}
		long written = out.size() - start;
		root.put(kind, bytesRead + written - body);
		bytesRead += written;
	}

	/** Writes the length and body of a section this class knows; 0 when it writes nothing. */
	public long writeEntryBody(DataOutputStream out, Kind kind) throws IOException {
		return 0;
	}

	/** Writes the file; returns the bytes written. */
	public long write(DataOutputStream out, Consumer<Float> poll) throws IOException {
		bytesRead = 0;
		setProgressListener(poll);
		writeHeader(out, 0);
		return bytesRead;
	}
}
