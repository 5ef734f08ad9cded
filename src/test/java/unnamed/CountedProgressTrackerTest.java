package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CountedProgressTrackerTest {

	@Test
	void stepsPercentTotalsAndLimits() {
		CountedProgressTracker tracker = new CountedProgressTracker(4);
		List<Float> told = new ArrayList<>();
		tracker.setListener((percent, message) -> told.add(percent));

		assertTrue(tracker.advance(null));
		assertTrue(tracker.advance(null));
		assertEquals(50f, tracker.getPercent());
		assertEquals(Arrays.asList(25f, 50f), told);
		// the total can only grow past the current step
		assertFalse(tracker.setTotal(2));
		assertTrue(tracker.setTotal(8));
		assertEquals(25f, tracker.getPercent());
		// no step beyond the total
		assertFalse(tracker.setCurrent(9, null));
		assertFalse(tracker.isComplete());
		tracker.finish(null);
		assertTrue(tracker.isComplete());
		assertEquals(100f, tracker.getPercent());
		tracker.reset();
		assertEquals(0, tracker.getCurrent());

		assertThrows(IllegalArgumentException.class, () -> new CountedProgressTracker(0));
	}
}
