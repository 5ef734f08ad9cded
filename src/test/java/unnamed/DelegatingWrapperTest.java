package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DelegatingWrapperTest {

	@Test
	void aWrappedLogPassesEveryMessageToItsLog() {
		List<String> logged = new ArrayList<>();
		List<String> told = new ArrayList<>();
		Log2 log = new NullLogger() {
			@Override
			public void logMessage(String message) {
				logged.add(message);
			}
		};
		log.wrap((progress, message) -> told.add(message)).logMessage("");
		assertEquals(List.of(""), told);
		assertEquals(List.of(""), logged);
	}
}
