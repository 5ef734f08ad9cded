package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FloatRangeTest {

	/** The range made without bounds is unbounded: it holds zero and the negative values too. */
	@Test
	void theUnboundedRangeHoldsZeroAndNegativeValues() {
		FloatRange range = new FloatRange();
		assertTrue(range.contains(0f));
		assertTrue(range.contains(-2.5f));
	}
}
