package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CubicSolverTest {

	@Test
	void mainPrintsTheThreeRootsOfItsCubic() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			CubicSolver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().trim().split("\\R");
		// 1e8 x^3 + 299980000 x^2 - 59999 x + 1 has the roots -3, 1.83506e-5 and 1.81647e-4
		assertEquals("3", lines[0].trim());
		double[] roots = Arrays.stream(lines, 1, lines.length).mapToDouble(Double::parseDouble).sorted().toArray();
		assertArrayEquals(new double[] { -3.0, 1.83506e-5, 1.816472e-4 }, roots, 1e-8);
	}

	@Test
	void threeDistinctRootsOneRealRootAndATripleRoot() {
		// (x - 1)(x - 2)(x + 3) = x^3 - 7x + 6
		double[] roots = CubicSolver.solveCubic(1, 0, -7, 6);
		Arrays.sort(roots);
		assertArrayEquals(new double[] { -3, 1, 2 }, roots, 1e-9);
		// 2x^3 - 16 = 0: one real root, 2
		assertArrayEquals(new double[] { 2 }, CubicSolver.solveCubic(2, 0, 0, -16), 1e-9);
		// (x - 2)^3: the discriminant is 0, the root 2 three times
		assertArrayEquals(new double[] { 2, 2, 2 }, CubicSolver.solveCubic(1, -6, 12, -8), 1e-9);
	}
}
