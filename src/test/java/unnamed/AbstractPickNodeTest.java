package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class AbstractPickNodeTest {

	/** A node without a position, as made, writes nothing and says so, as an item without bounds does. */
	@Test
	void aNodeWithoutAPositionWritesNothing() {
		ByteBuffer buffer = ByteBuffer.allocate(12);
		assertFalse(new VertexMarker().writeTo(buffer));
		assertEquals(0, buffer.position());
	}
}
