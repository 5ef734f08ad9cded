package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PolynomialRootsTest {

	@Test
	void mainPrintsTheRealRootsOfItsQuartic() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			PolynomialRoots.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().trim().split("\\R");
		// 4x^4 + x^3 - 3x^2 + 10x has the real roots 0 and -1.6386840517
		assertEquals("2", lines[0].trim());
		double[] roots = Arrays.stream(lines, 1, lines.length).mapToDouble(Double::parseDouble).sorted().toArray();
		assertArrayEquals(new double[] { -1.6386840517, 0.0 }, roots, 1e-9);
	}

	@Test
	void realRootsOnlyAndNullWithoutAny() {
		// (x^2 - 1)(x^2 + 4) = x^4 + 3x^2 - 4: the real roots -1 and 1, the complex ones left out
		double[] roots = PolynomialRoots.solveRealRoots(1, 0, 3, 0, -4);
		Arrays.sort(roots);
		assertArrayEquals(new double[] { -1, 1 }, roots, 1e-9);
		assertNull(PolynomialRoots.solveRealRoots(1, 0, 0, 0, 1));
	}
}
