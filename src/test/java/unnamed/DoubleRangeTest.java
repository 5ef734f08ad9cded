package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DoubleRangeTest {

	/** The range made without bounds is unbounded: it holds zero and the negative values too. */
	@Test
	void theUnboundedRangeHoldsZeroAndNegativeValues() {
		DoubleRange range = new DoubleRange();
		assertTrue(range.contains(0));
		assertTrue(range.contains(-2.5));
	}
}
