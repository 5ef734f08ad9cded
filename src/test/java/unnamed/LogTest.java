package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {

	@Test
	void theLogGoesToTheFileItCreatesAtItsLevel(@TempDir Path dir) throws Exception {
		Level before = Log.getLevel();
		try {
			Path file = Log.createLog(dir.resolve("logs"), "survey", Level.DEBUG);
			assertNotNull(file);
			assertEquals(file, Log.getFile());
			assertEquals(dir.resolve("logs").toFile(), Log.logDirectory);
			assertTrue(file.getFileName().toString().startsWith("survey_"));

			Log.LOG.debug("first debug line");
			Log.setLevel(Level.INFO);
			Log.LOG.debug("filtered debug line");
			Log.LOG.info("an info line");
			Log.report(new IllegalStateException("broken"), "a failure");

			String text = Files.readString(file);
			assertTrue(text.contains("DEBUG [main] first debug line"), text);
			assertFalse(text.contains("filtered"), text);
			assertTrue(text.contains("INFO  [main] an info line"), text);
			assertTrue(text.contains("a failure") && text.contains("IllegalStateException: broken"), text);

			// a second log file takes over from the first
			Path next = Log.createLog(dir, null, Level.INFO);
			Log.LOG.info("in the second file");
			assertTrue(Files.readString(next).contains("in the second file"));
			assertFalse(Files.readString(file).contains("in the second file"));
		} finally {
			Log.setLevel(before);
		}
	}

	@Test
	void durationsAsText() {
		assertEquals("250 ms", Log.formatDuration(250));
		assertEquals("1.500 s", Log.formatDuration(1500));
		assertEquals("2.000 s", Log.formatInterval(1000, 3000));
	}
}
