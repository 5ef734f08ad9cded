package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/** Records written by the octree formats' writers read back by their decoders, as a tile decodes them. */
class OctreeV1FormatTest {

	private static SpatialTile tile() {
		BoundingBox2 box = new BoundingBox2();
		box.include(-4, -4, -4);
		box.include(4, 4, 4);
		return SpatialTile.factory().apply(box);
	}

	private static void roundTrip(PointDecoder decoder, int recordSize, boolean keepsGroup) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 3; i++) {
			PointRecord p = new PointRecord();
			p.setPosition(1.25f * i, -2.5f, 3.75f);
			p.setColorRgba(10, 20, 30 + i, 255);
			p.setGroup(i + 5);
			decoder.writePoint(out, p);
		}
		out.flush();
		assertEquals(recordSize, decoder.getRecordSize());
		assertEquals(3 * recordSize, bytes.size());
		Iterator<Point2> points = decoder.iterate(1, ByteBuffer.wrap(bytes.toByteArray()));
		for (int i = 0; i < 3; i++) {
			Point2 p = points.next();
			assertEquals(1.25 * i, p.getX(), 1e-3);
			assertEquals(-2.5, p.getY(), 1e-3);
			assertEquals(3.75, p.getZ(), 1e-3);
			assertEquals(10 << 16 | 20 << 8 | 30 + i, p.getStyle() & 0xFFFFFF);
			if (keepsGroup) {
				assertEquals(i + 5, p.getGroup());
			}
		}
		assertFalse(points.hasNext());
	}

	@Test
	void defaultFormatInMillimetres() throws Exception {
		PointDecoder decoder = Bounds2.resolve(PointFormatFactory.defaultFormat, 0, PointFormatFactory.wrapperClass)[0];
		roundTrip(decoder.withTransform(tile()), 20, true);
		roundTrip(decoder.withTransform(tile()).getExtendedFormat(), 20, true);
	}

	@Test
	void floatFormatsWithColoursAndSourceIds() throws Exception {
		roundTrip(Bounds2.resolve(PointFormatFactory.createFormat(false, 0, false, 3), 0, OctreeV1Format.class)[0]
				.withTransform(tile()), 15, false);
		roundTrip(Bounds2.resolve(PointFormatFactory.createFormat(false, 2, false, 4), 0, OctreeV1Format.class)[0]
				.withTransform(tile()), 18, true);
	}

	@Test
	void legacyRecords() throws Exception {
		roundTrip(new LegacyOctreeFormat(), LegacyOctreeFormat.RECORD_SIZE, false);
	}
}
