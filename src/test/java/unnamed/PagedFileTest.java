package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class PagedFileTest {

	private static PagedFile<Entity> file() {
		return new PagedFile<>(Entity.class, false, null) {
			@Override
			public long writeEntryBody(DataOutputStream out, Kind kind) throws IOException {
				return kind == Kind.NUM_POINTS_GLOBAL ? writeLong(out, 42L, 8) : kind == Kind.SOURCE_TYPE ? writeString(out, "tiles") : 0;
			}
		};
	}

	/** The index of a written file, and of the same file read back, gives the offsets of the sections' bodies. */
	@Test
	void indexGivesTheOffsetsOfTheBodies() throws IOException {
		PagedFile<Entity> written = file();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		written.writeHeader(out, 3);
		written.writeTags(out, new Kind[] { Kind.SOURCE_TYPE, Kind.VIEW, Kind.NUM_POINTS_GLOBAL });
		ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
		assertEquals(42L, data.getLong((int) written.getOffsetOf(Kind.NUM_POINTS_GLOBAL)));
		assertEquals('t', data.get((int) written.getOffsetOf(Kind.SOURCE_TYPE)));

		PagedFile<Entity> read = file();
		read.readNodes(new CountingDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		for (Kind kind : new Kind[] { Kind.SOURCE_TYPE, Kind.VIEW, Kind.NUM_POINTS_GLOBAL }) {
			assertEquals(written.getOffsetOf(kind), read.getOffsetOf(kind), kind.name());
		}
	}
}
