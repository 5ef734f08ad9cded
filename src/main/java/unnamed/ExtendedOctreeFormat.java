/*
 * Wraps an OctreeV1Format as a decoder that reads each point straight from a ByteBuffer. It runs
 * one field reader per format entry, and each reader is built once from the transform given to the
 * constructor. The record size and the normal and flag answers are copied from the wrapped format
 * at construction, not recomputed on each call. Because isLegacyHeader returns true,
 * PointRecord.iterate reads through readPoint on the buffer and not through a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

final class ExtendedOctreeFormat extends OctreeV1Format implements PointDecoder {
	private final BufferPredicate[] fieldReaders;
	private final int cachedRecordSize;
	private final boolean cachedHasNormals;
	private final boolean cachedHasFlags;
	private final OctreeV1Format base;
	
	public ExtendedOctreeFormat(OctreeV1Format original, SpatialTile transform) {
		super(original.getTransform(), original.getFormat());
		List entries = original.getFormat().getEntries();
		fieldReaders = new BufferPredicate[entries.size()];
		for (int index = 0; index < fieldReaders.length; index++) {
			// Readers keep the format's entry order, and readPoint runs them in that same order.
			fieldReaders[index] = ((VertexAttribute)entries.get(index)).createDecoder(transform);
		}
		cachedRecordSize = original.getRecordSize();
		cachedHasNormals = original.hasNormals();
		cachedHasFlags = original.hasFlags();
		base = original;
	}
	
	@Override
	public int getRecordSize() {
		return cachedRecordSize;
	}
	@Override
	public boolean hasNormals() {
		return cachedHasNormals;
	}
	@Override
	public boolean hasFlags() {
		return cachedHasFlags;
	}
	@Override
	public boolean isLegacyHeader() {
		return true;
	}
	@Override
	public Config3 getType() {
		return base.getType();
	}
	@Override
	public boolean readPoint(ByteBuffer buffer, IntersectionResult result) throws IOException {
		for (BufferPredicate reader : fieldReaders) {
			// Stops at the first reader that reports false, so fields handled before it may
			// already be set on result.
			if (!reader.matches(buffer, result)) {
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean readPointStream(DataInputStream stream, IntersectionResult result) throws IOException {
		// Only buffer reading is offered; PointRecord.iterate reaches readPoint here because
		// isLegacyHeader is true.
		throw new UnsupportedException();
	}
	@Override
	public Iterator<Point2> iterate(int index, ByteBuffer buffer) {
		// Builds a fresh ExtendedOctreeFormat from base and base's own transform on each call,
		// rather than reusing this instance.
		return PointRecord.iterate(index, buffer, base.getExtendedFormat());
	}
	
}
