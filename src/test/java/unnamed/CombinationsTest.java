package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CombinationsTest {

	@Test
	void mainPrintsEachFiveOfEightOnce() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Combinations.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		Set<String> lines = new HashSet<>();
		for (String line : buffer.toString().trim().split("\\R")) {
			// the separators are hidden strings, so each line is its five digits
			assertEquals(5, line.length());
			for (int i = 1; i < 5; i++) {
				assertTrue(line.charAt(i - 1) < line.charAt(i), line);
			}
			lines.add(line);
		}
		assertEquals(56, lines.size());
		assertTrue(lines.contains("12345") && lines.contains("45678"));
	}

	@Test
	void countOrderAndEdgeCases() {
		Combinations c = new Combinations(4, 2);
		assertEquals(6, c.getCount());
		assertEquals(6, c.getCombinations().size());
		assertArrayEquals(new int[] { 1, 2 }, c.getCombination(0));
		assertArrayEquals(new int[] { 3, 4 }, c.getCombination(5));
		Combinations none = new Combinations(3, 4);
		assertEquals(0, none.getCount());
		assertTrue(none.getCombinations().isEmpty());
		Combinations all = new Combinations(3, 3);
		assertEquals(1, all.getCount());
		assertArrayEquals(new int[] { 1, 2, 3 }, all.getCombination(0));
	}
}
