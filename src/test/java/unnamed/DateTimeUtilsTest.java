package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateTimeUtilsTest {

	@Test
	void thirtySixHoursAreADayAndAHalf() {
		Date start = new Date(0L);
		Date end = new Date(36L * 60 * 60 * 1000);
		assertEquals(1.5, DateTimeUtils.daysBetween(start, end), 1e-9);
	}
}
