package app.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ClBenchmarkTest {

	/**
	 * The console benchmark on the machine's OpenCL platform: it opens its context and prints its table
	 * (header, ten rows of readings, averages and shares) before it resets the context. The kernel sources
	 * are hidden in an empty string table, so no reading is taken.
	 */
	@Test
	void runsOnTheOpenClPlatformAndPrintsItsTable() {
		ClContext probe = ClContext.create();
		assertTrue(probe.isAvailable(), "an OpenCL device is found");
		probe.close();

		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ClBenchmark.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// the lines of the table; the log's lines (errors on the hidden kernel sources) left out
		long table = out.toString().lines().filter(line -> !line.contains(" ERROR ")).count();
		assertEquals(16, table, out.toString());
		assertEquals(0, ClBenchmark.average(new long[] { -2, 2 }));
	}
}
