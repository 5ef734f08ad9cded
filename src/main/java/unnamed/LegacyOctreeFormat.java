/*
 * Reads and writes points in a fixed 20-byte record with no normals, flags or transform, and
 * passes the byte-level work to Vertex. A stream read fills one record into the given result,
 * while iteration and spliterators go through Vertex.iterate with keyName. Its record layout is
 * PointFormatFactory.defaultFormat. Its isLegacyHeader returns false, so PointRecord.iterate would
 * give it the stream path.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public class LegacyOctreeFormat implements PointDecoder {
	/**
	 * Bytes per point; readPointStream consumes exactly this many per call.
	 */
	public static final int RECORD_SIZE = 20;
	/**
	 * Set once by the static initializer and passed to every Vertex.iterate call.
	 */
	private static final String keyName;
	@Override
	public boolean hasNormals() {
		return false;
	}
	@Override
	public boolean hasFlags() {
		return false;
	}
	@Override
	public boolean readPointStream(DataInputStream stream, IntersectionResult result) throws IOException {
		// A new buffer is made on each call; readFully throws EOFException if the stream ends
		// before 20 bytes, so a short trailing record fails instead of being decoded in part.
		byte[] bytes = new byte[RECORD_SIZE];
		stream.readFully(bytes);
		// Success means Vertex.readInto returned a non-null value.
		return Vertex.readInto(bytes, 0, result) != null;
	}
	@Override
	public int getRecordSize() {
		return RECORD_SIZE;
	}
	@Override
	public void writePoint(DataOutputStream stream, Point2 point) throws IOException {
		Vertex.writeTo(stream, point);
	}
	@Override
	public Iterator<Point2> iterate(int index, ByteBuffer buffer) {
		return Vertex.iterate(index, buffer, keyName);
	}
	@Override
	public Spliterator<Point2> spliterator(ByteBuffer buffer) {
		// Iteration starts at index 1, as in OctreeV1Format.spliterator; 1024 is the
		// Spliterator.IMMUTABLE characteristic.
		return Spliterators.spliteratorUnknownSize(iterate(1, buffer), 1024);
	}
	@Override
	public Config3 getType() {
		return Config3.OCTREE_LEGACY;
	}
	@Override
	public RecordList getFormat() {
		return PointFormatFactory.defaultFormat;
	}
	@Override
	public SpatialTile getTransform() {
		return null;
	}
	@Override
	public PointDecoder withTransform(SpatialTile transform) {
		// No transform applies to this layout, so the argument is ignored and the same instance is
		// returned.
		return this;
	}
	@Override
	public boolean isLegacyHeader() {
		return false;
	}
	
	static {
		keyName = decode("".toCharArray(), 125);
	}
	
	// Decodes an obfuscated string constant with the given key.
	private static String decode(char[] chars, int key) {
		// Empty input returns at once; otherwise each char is XORed in place with key XOR a mask
		// chosen by index mod 7, and the result is interned.
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: {
				mask = 109;
				break;
			}
			case 1: {
				mask = 95;
				break;
			}
			case 2: {
				mask = 17;
				break;
			}
			case 3: {
				mask = 94;
				break;
			}
			case 4: {
				mask = 44;
				break;
			}
			case 5: {
				mask = 114;
				break;
			}
			default: {
				mask = 126;
				break;
			}
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
