package app.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SphereBenchmarkTest {

	/**
	 * The console benchmark opens a context on every device of the platform and lists them, then the
	 * fastest; its kernel is a resource whose name is hidden, so it stops at building the program.
	 */
	@Test
	void listsTheDevicesOfThePlatform() throws Exception {
		ClContext probe = ClContext.create();
		int devices = probe.getDevices().size();
		probe.close();
		assertTrue(devices > 0);

		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			SphereBenchmark.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString().split("\\R");
		assertTrue(lines[0].startsWith("CLContext"), lines[0]);
		int listed = 0;
		for (String line : lines) {
			listed += line.startsWith("CLDevice") ? 1 : 0;
		}
		assertEquals(devices + 1, listed, "each device, then the fastest one");
	}
}
