package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The kinds of the nodes of the survey files (root, table of contents, index, data, metadata ...)
 * and of the licence systems, with the helpers that read and write the values of the nodes: a
 * length is an int, a number one or two bytes, a string its length followed by its UTF-8 bytes.
 */
public enum Kind {
	UNDEFINED,
	ROOT,
	TOC,
	META_DATA,
	LOCATOR,
	POINTER,
	VIEW,
	SMALLNODE_DATA,
	ALLNODE_INDEX,
	ALLNODE_INDEX_CHECKSUM,
	ALLNODE_HEAVY_DATA,
	CRYPTLEX,
	LICENSE4J,
	/** The bounding box of a survey, as six floats (x, y, z of the minimum, then of the maximum). */
	BB_32F_XYZ,
	/** The number of points of the whole survey. */
	NUM_POINTS_GLOBAL,
	/** The number of nodes of the whole survey. */
	NUM_NODES_GLOBAL,
	/** The kind of index of the survey's source. */
	SOURCE_TYPE;

	/** The bytes before the data of a node: its kind (a short) and its length (an int). */
	public int getHeaderSize() {
		return Short.BYTES + Integer.BYTES;
	}

	/** The kind named {@code text} (in any case); {@link #UNDEFINED} for an unknown name. */
	public static Kind fromString(String text) {
		if (text != null) {
			for (Kind kind : values()) {
				if (kind.name().equalsIgnoreCase(text.trim())) {
					return kind;
				}
			}
		}
		return UNDEFINED;
	}

	public static void writeLength(DataOutputStream out, long length) throws IOException {
		out.writeInt((int) length);
	}

	public static int readLength(CountingDataInputStream in) throws IOException {
		return in.readInt();
	}

	/** Writes {@code value} in {@code byteLength} bytes (1 or 2); the number of bytes written. */
	public static int writeNumber(DataOutputStream out, short value, int byteLength) throws IOException {
		if (byteLength == 1) {
			out.writeByte(value);
			return 1;
		}
		out.writeShort(value);
		return 2;
	}

	public static short readNumber(CountingDataInputStream in, int byteLength) throws IOException {
		return byteLength == 1 ? (short) in.readUnsignedByte() : in.readShort();
	}

	/**
	 * Writes {@code value} (its length, then its bytes); an empty value is written only when
	 * {@code writeEmpty} is set. The number of bytes written.
	 */
	public static int writeString(DataOutputStream out, String value, boolean writeEmpty) throws IOException {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		if (bytes.length == 0 && !writeEmpty) {
			return 0;
		}
		writeLength(out, bytes.length);
		out.write(bytes);
		return Integer.BYTES + bytes.length;
	}

	public static String readString(CountingDataInputStream in) throws IOException {
		int length = readLength(in);
		byte[] bytes = new byte[Math.max(0, length)];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
