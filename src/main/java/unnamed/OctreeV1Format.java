/*
 * Describes a point layout as a RecordList of attribute entries plus an optional transform, and
 * writes points to a stream field by field in entry order. The presence of normals and flags, and
 * the record size, are derived from the entries on each call. Reading is handed to
 * PointRecord.iterate with this object as decoder, and getExtendedFormat wraps this object in
 * ExtendedOctreeFormat for buffer-based reading. withTransform returns a new instance and leaves
 * this one unchanged.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

public class OctreeV1Format implements PointDecoder {
	/**
	 * Null when built with the one-argument constructor.
	 */
	private final SpatialTile transform;
	private final RecordList format;
	private static final String errorText;
	@Override
	public RecordList getFormat() {
		return format;
	}
	public OctreeV1Format(RecordList format) {
		this(null, format);
	}
	public OctreeV1Format(SpatialTile transform, RecordList format) {
		this.transform = transform;
		this.format = format;
	}
	@Override
	public SpatialTile getTransform() {
		return transform;
	}
	@Override
	public PointDecoder withTransform(SpatialTile newTransform) {
		// The new instance shares this same format object.
		return new OctreeV1Format(newTransform, format);
	}
	@Override
	public boolean hasNormals() {
		// A null format or null entry list counts as having no normals instead of throwing.
		if (format == null || format.getEntries() == null) {
			return false;
		}
		return format.getEntries().stream().anyMatch(entry -> entry.getType() == RecordId.NORMAL);
	}
	@Override
	public boolean hasFlags() {
		if (format == null || format.getEntries() == null) {
			return false;
		}
		return format.getEntries().stream().anyMatch(entry -> entry.getType() == RecordId.FLAG);
	}
	@Override
	public int getRecordSize() {
		// A zero or negative size is logged but still returned unchanged to the caller.
		int size = format.getTotal();
		if (size <= 0) {
			Log.LOG.error(errorText);
		}
		return size;
	}
	@Override
	public Iterator<Point2> iterate(int index, ByteBuffer buffer) {
		return PointRecord.iterate(index, buffer, this);
	}
	@Override
	public Spliterator<Point2> spliterator(ByteBuffer buffer) {
		// Index 1 becomes a start offset of one record size in PointRecord.iterate.
		Iterator<Point2> iterator = iterate(1, buffer);
		return new BufferSpliterator(this, iterator, buffer);
	}
	@Override
	public Config3 getType() {
		return Config3.OCTREE_V1;
	}
	@Override
	public PointDecoder getExtendedFormat() {
		// Passes this format's own transform, which the wrapper uses to build its per-field
		// readers.
		return new ExtendedOctreeFormat(this, getTransform());
	}
	@Override
	public boolean isLegacyHeader() {
		return false;
	}
	/**
	 * Writes the point as one record, field by field in the order of the format, so that the
	 * extended decoder reads it back; fields this writer does not fill are written as zeros.
	 */
	@Override
	public void writePoint(DataOutputStream stream, Point2 point) throws IOException {
		for (VertexAttribute entry : format.getEntries()) {
			int style = point.getStyle();
			// The order of the writes follows the entry list, so the byte layout matches the
			// format that later reads it.
			switch (entry.getType()) {
			case COORDS:
				writeCoords(stream, entry, point);
				break;
			case COLOR_IRGB:
				// Writes the whole style int, all four bytes.
				stream.writeInt(style);
				break;
			case COLOR_RGB:
				// Writes the three low bytes of style from high to low and drops the top byte; for
				// example, style 0x00112233 writes 0x11, 0x22, 0x33.
				stream.writeByte(style >> 16);
				stream.writeByte(style >> 8);
				stream.writeByte(style);
				break;
			case SOURCE_ID:
				// The group is written at the entry's own width; widths other than 1, 2, 4 or 8
				// throw IllegalArgumentException.
				writeSized(stream, point.getGroup(), entry.getSize());
				break;
			default:
				// Fields this writer does not fill are zero-filled at their declared size, so each
				// later field stays at its offset.
				stream.write(new byte[entry.getSize()]);
				break;
			}
		}
	}
	private static void writeCoords(DataOutputStream stream, VertexAttribute entry, Point2 point) throws IOException {
		// Each axis gets a third of the entry size, so 12 bytes gives 4 bytes per axis; the float
		// cases ignore this and always write three 4-byte floats.
		int bytes = entry.getSize() / 3;
		switch (entry.getKind()) {
		case FLOATING:
		case XYZ_FLOAT_MOTOR:
			stream.writeFloat(point.getFloatX());
			stream.writeFloat(point.getFloatY());
			stream.writeFloat(point.getFloatZ());
			break;
		case XYZ_MM_MOTOR:
			// Each coordinate is scaled by 1000 and rounded, so x = 1.5 is written as 1500.
			writeSized(stream, Math.round(point.getX() * 1000), bytes);
			writeSized(stream, Math.round(point.getY() * 1000), bytes);
			writeSized(stream, Math.round(point.getZ() * 1000), bytes);
			break;
		case XYZ_MM_SIGNED:
			// read back as (-first, third, second)
			writeSized(stream, Math.round(-point.getX() * 1000), bytes);
			writeSized(stream, Math.round(point.getZ() * 1000), bytes);
			writeSized(stream, Math.round(point.getY() * 1000), bytes);
			break;
		default:
			// Any other coordinate kind throws, so a layout with such a COORDS entry cannot be
			// written.
			throw new UnsupportedOperationException(String.valueOf(entry.getKind()));
		}
	}
	private static void writeSized(DataOutputStream stream, long value, int bytes) throws IOException {
		// Only the low bytes of value are kept; for example, 70000 written with 2 bytes comes out
		// as 70000 & 0xFFFF = 4464.
		switch (bytes) {
		case 1:
			stream.writeByte((int) value);
			break;
		case 2:
			stream.writeShort((int) value);
			break;
		case 4:
			stream.writeInt((int) value);
			break;
		case 8:
			stream.writeLong(value);
			break;
		default:
			throw new IllegalArgumentException(String.valueOf(bytes));
		}
	}
	
	static {
		errorText = decode("".toCharArray(), 12);
	}
	
	// Decodes an obfuscated string constant with the given key.
	private static String decode(char[] chars, int key) {
		// Empty input returns at once; otherwise each char is XORed in place with key XOR a mask
		// cycling by index mod 7, and the result is interned.
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: {
				mask = 98;
				break;
			}
			case 1: {
				mask = 62;
				break;
			}
			case 2: {
				mask = 63;
				break;
			}
			case 3: {
				mask = 23;
				break;
			}
			case 4: {
				mask = 3;
				break;
			}
			case 5: {
				mask = 46;
				break;
			}
			default: {
				mask = 66;
				break;
			}
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
