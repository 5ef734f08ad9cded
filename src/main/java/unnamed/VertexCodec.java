package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads the coordinates at the start of an encoded point record.
 */
public final class VertexCodec {

	private VertexCodec() {
	}

	/** The x, y and z floats at {@code offset}. */
	public static Vertex decodeVertex(byte[] bytes, int offset) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 12);
		return new Vertex(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
	}
}
