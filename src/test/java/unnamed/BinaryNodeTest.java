package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BinaryNodeTest {

	/** A negated node and its copy say they are negated; a plain one says it is not. */
	@Test
	void negatedNodeIsNegated() {
		BinaryNode negated = new BinaryNode(Operator.EQUALS, true);
		assertTrue(negated.isNegated());
		assertTrue(new BinaryNode(negated).isNegated());
		assertFalse(new BinaryNode(Operator.EQUALS).isNegated());
	}
}
