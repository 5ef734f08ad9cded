package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterFinderTest {

	@Test
	void mainFindsTheDiagonalAndDropsTheLonePixel() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			ClusterFinder.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().trim().split("\\R");
		assertEquals("1", lines[0].trim());
		assertEquals(5, lines[1].split("Point\\[").length - 1);
		assertTrue(lines[1].contains("x=4,y=0") && lines[1].contains("x=0,y=4"));
	}

	@Test
	void separateBlobsGiveSeparateLinesShortOnesAreDropped() {
		int[][] grid = {
				{ 1, 1, 1, 1, 1, 1, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 1, 1, 1, 1, 0, 1 },
				{ 0, 0, 0, 0, 0, 0, 0, 1 },
		};
		List<List<Point>> clusters = ClusterFinder.findClusters(grid);
		assertEquals(2, clusters.size());
		assertEquals(6, clusters.get(0).size());
		for (Point p : clusters.get(0)) {
			assertEquals(0, p.y);
		}
		// the row of four; the two-pixel blob at the right is too small to form a line
		assertEquals(4, clusters.get(1).size());
		for (Point p : clusters.get(1)) {
			assertEquals(3, p.y);
		}
	}

	@Test
	void aVerticalColumnIsALine() {
		int[][] grid = {
				{ 0, 1, 0 },
				{ 0, 1, 0 },
				{ 0, 1, 0 },
				{ 0, 1, 0 },
		};
		List<List<Point>> clusters = ClusterFinder.findClusters(grid);
		assertEquals(1, clusters.size());
		assertEquals(4, clusters.get(0).size());
		for (Point p : clusters.get(0)) {
			assertEquals(1, p.x);
		}
	}
}
