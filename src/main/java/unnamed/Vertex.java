package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * A point of the legacy octree format: a record of {@value #RECORD_SIZE} bytes holding x, y and z
 * as floats, the packed color as an int and the weight as a float, big-endian.
 */
public class Vertex {

	public static final int RECORD_SIZE = 20;

	public float x;
	public float y;
	public float z;

	public Vertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Reads the record at {@code offset} into {@code result}; null when the bytes hold no whole record. */
	public static IntersectionResult readInto(byte[] bytes, int offset, IntersectionResult result) {
		if (bytes == null || offset < 0 || offset + RECORD_SIZE > bytes.length) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, RECORD_SIZE);
		result.setPosition(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
		result.setColor(buffer.getInt());
		result.setWeight(buffer.getFloat());
		return result;
	}

	/** Writes the point as one record. */
	public static void writeTo(DataOutputStream stream, Point2 point) throws IOException {
		stream.writeFloat(point.getFloatX());
		stream.writeFloat(point.getFloatY());
		stream.writeFloat(point.getFloatZ());
		stream.writeInt(point.getStyle());
		stream.writeFloat(point.getWeight());
	}

	/**
	 * The points of the buffer, every {@code stride}-th record; the same point object is filled
	 * again for each one.
	 */
	public static Iterator<Point2> iterate(int stride, ByteBuffer buffer, String name) {
		final int step = Math.max(1, stride) * RECORD_SIZE;
		final byte[] bytes = new byte[RECORD_SIZE];
		final PointRecord record = new PointRecord();
		return new Iterator<Point2>() {
			private int position = 0;

			@Override
			public boolean hasNext() {
				return position + RECORD_SIZE <= buffer.limit();
			}

			@Override
			public Point2 next() {
				if (!hasNext()) {
					throw new java.util.NoSuchElementException(name);
				}
				buffer.get(position, bytes);
				position += step;
				readInto(bytes, 0, record);
				return record;
			}
		};
	}
}
