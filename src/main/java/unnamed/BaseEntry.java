package unnamed;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.image.Holder;

/**
 * An entry of an archive file: its kind, the range it takes in the archive (its base range),
 * whether it is writable, and the entry it is linked to. Its header is written as one byte of
 * its kind, one byte telling whether it is writable and two reserved bytes.
 */
public abstract class BaseEntry {

	private final Range3 baseRange = new Range3();
	private Boolean writable;
	private TreeNode5 parent;

	protected BaseEntry(long startOffset, long endOffset) {
		baseRange.set(startOffset, endOffset);
	}

	protected BaseEntry(BaseEntry other) {
		this(other.baseRange.getStart(), other.baseRange.getEnd());
		this.writable = other.writable;
	}

	/** A copy of the entry. */
	public abstract BaseEntry duplicate();

	/** The kind of the entry. */
	public abstract EntryType getKind();

	/** The source of the entry's data, or null when it has none. */
	protected Holder<?> getSource() {
		return null;
	}

	/** The node the entry belongs to, or null. */
	public TreeNode5 getParent() {
		return parent;
	}

	public void setParent(TreeNode5 parent) {
		this.parent = parent;
	}

	/** The range the entry takes in the archive. */
	public final Range3 getBaseRange() {
		return baseRange;
	}

	public final void setRange(long startOffset, long endOffset) {
		baseRange.set(startOffset, endOffset);
	}

	public final long getStart() {
		return baseRange.getStart();
	}

	/** Whether the entry's data exists. */
	public boolean exists() {
		return true;
	}

	/** Whether the entry stands for data kept outside the archive. */
	public boolean isVirtual() {
		return false;
	}

	/** Whether the entry is writable: as set, else when it belongs to no node. */
	public boolean isWritable() {
		return writable == null ? parent == null : writable;
	}

	public final void setWritable(boolean writable) {
		this.writable = writable;
	}

	/** The entry this one is linked to, or null. */
	public BaseEntry next() {
		return null;
	}

	public boolean hasNext() {
		return next() != null;
	}

	/**
	 * Links the entry to another.
	 *
	 * @return false when this kind of entry links to none
	 */
	protected boolean link(BaseEntry next) {
		return false;
	}

	/** Links the entry to the entry of its node that differs from it only in being writable. */
	protected boolean findNext() {
		if (parent == null) {
			return false;
		}
		BaseEntry other = parent.find(getClass());
		return other != null && other != this && differsInWritable(other) && link(other);
	}

	/** A copy of the entry that differs in being writable and is linked to it; null for entries that are not virtual. */
	protected BaseEntry createSibling() {
		if (!isVirtual()) {
			return null;
		}
		BaseEntry sibling = duplicate();
		sibling.setWritable(!isWritable());
		sibling.link(this);
		return sibling;
	}

	/** The linked entry, made now when there is none. */
	public BaseEntry getOrCreateNext() {
		if (!hasNext()) {
			link(createSibling());
		}
		return next();
	}

	/** Whether the other entry is of the same kind and differs from this one in being writable. */
	public boolean differsInWritable(BaseEntry other) {
		return other != null && other.getKind() == getKind() && other.isWritable() != isWritable();
	}

	/**
	 * Writes the entry's header.
	 *
	 * @return whether it was written
	 */
	public boolean writeTo(DataOutputStream out) throws IOException {
		out.writeByte(getKind().ordinal());
		out.writeByte(isWritable() ? 1 : 0);
		out.writeShort(0);
		return true;
	}

	/**
	 * Reads the entry's header.
	 *
	 * @return false when it is the header of another kind of entry
	 */
	public boolean accept(CountingDataInputStream in) throws IOException {
		int kind = in.readUnsignedByte();
		boolean isWritable = in.readUnsignedByte() != 0;
		in.readShort();
		if (kind != getKind().ordinal()) {
			return false;
		}
		setWritable(isWritable);
		return true;
	}

	/**
	 * Copies the first {@code size} bytes of the file to the stream.
	 *
	 * @return whether that many bytes were copied
	 */
	protected boolean writeFileData(DataOutputStream out, long size, File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			long left = size;
			while (left > 0) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (read < 0) {
					return false;
				}
				out.write(buffer, 0, read);
				left -= read;
			}
			return true;
		}
	}

	/** The stream of the archive file of the entry's node, buffered or not. */
	protected InputStream openStream(boolean buffered) throws IOException {
		InputStream in = new FileInputStream(parent.getRootPayload().getFile());
		return buffered ? new BufferedInputStream(in) : in;
	}

	@Override
	public String toString() {
		return getKind() + " " + baseRange;
	}
}
