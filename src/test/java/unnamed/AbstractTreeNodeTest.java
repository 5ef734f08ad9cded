package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbstractTreeNodeTest {

	/** A top-level node, which has no parent, connects to another node, and is refused by itself. */
	@Test
	void aNodeWithoutAParentConnects() {
		VertexMarker node = new VertexMarker();
		assertTrue(node.connect(new VertexMarker()));
		assertFalse(node.connect(node));
	}
}
