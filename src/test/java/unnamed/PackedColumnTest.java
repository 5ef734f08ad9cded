package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class PackedColumnTest {

	/** 24-bit values cut out of 32-bit words, read as ints the way RawField reads them; a word's top bit is set. */
	@Test
	void valuesAfterAWordWithItsTopBitSetAreRead() {
		Iterator<Integer> words = List.of(0xF0ABCDEF, 0x00011234, 0x7FFFFF00).iterator();
		PackedColumn column = new PackedColumn(24, words::next, 4, 32, null, 0, 1);
		assertEquals(0xABCDEF, column.next().doubleValue());
		assertEquals(0x1234F0, column.next().doubleValue());
		assertEquals(0x000001, column.next().doubleValue());
		assertEquals(0x7FFFFF, column.next().doubleValue());
	}
}
