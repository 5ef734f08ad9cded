package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

/**
 * Decodes the points of an octree tile from its bytes: fixed-size records laid out as its record
 * list describes.
 */
public interface PointDecoder {

	/** The attributes of a record. */
	RecordList getFormat();

	/** The tile whose transform applies to the decoded coordinates; null for none. */
	SpatialTile getTransform();

	/** This decoder for the points of the given tile. */
	PointDecoder withTransform(SpatialTile transform);

	boolean hasNormals();

	boolean hasFlags();

	/** Bytes of one record. */
	int getRecordSize();

	/** The points of the buffer, every {@code stride}-th one. */
	Iterator<Point2> iterate(int stride, ByteBuffer buffer);

	Spliterator<Point2> spliterator(ByteBuffer buffer);

	Config3 getType();

	/** Whether records are read from the buffer directly rather than through a stream. */
	boolean isLegacyHeader();

	/** A decoder that reads the records field by field with prepared readers. */
	default PointDecoder getExtendedFormat() {
		return this;
	}

	/** Whether the records hold a color. */
	default boolean hasColor() {
		RecordList format = getFormat();
		return format != null && (format.find(RecordId.COLOR_RGB) != null || format.find(RecordId.COLOR_IRGB) != null
				|| format.find(RecordId.COLOR_R) != null);
	}

	/** Whether the records hold an intensity. */
	default boolean hasIntensity() {
		RecordList format = getFormat();
		return format != null && (format.find(RecordId.COLOR_INTENSITY) != null
				|| format.find(RecordId.COLOR_IRGB) != null || format.find(RecordId.COLOR_I) != null);
	}

	/** Reads the record at the buffer's position into {@code result}. */
	default boolean readPoint(ByteBuffer buffer, IntersectionResult result) throws IOException {
		return readPointStream(CollectionUtil.countingStream(buffer), result);
	}

	/** Reads the next record of the stream into {@code result}, with the readers of the extended decoder. */
	default boolean readPointStream(DataInputStream stream, IntersectionResult result) throws IOException {
		PointDecoder extended = getExtendedFormat();
		if (extended == this) {
			throw new UnsupportedOperationException(String.valueOf(getType()));
		}
		byte[] record = new byte[getRecordSize()];
		stream.readFully(record);
		return extended.readPoint(ByteBuffer.wrap(record), result);
	}

	/** Writes one record. */
	default void writePoint(DataOutputStream stream, Point2 point) throws IOException {
		throw new UnsupportedOperationException(String.valueOf(getType()));
	}
}
