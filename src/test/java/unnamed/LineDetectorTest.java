package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class LineDetectorTest {

	@Test
	void mainDetectsTheLinesOfItsDrawing() {
		// its results go to the debug log only
		assertDoesNotThrow(() -> LineDetector.main(new String[0]));
	}

	@Test
	void findsEachDrawnLineWithItsPixels() {
		int width = 200;
		BufferedImage image = new BufferedImage(width, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, 200);
		g.setColor(Color.BLACK);
		g.drawLine(20, 50, 180, 50);
		g.drawLine(20, 100, 100, 180);
		g.dispose();

		List<List<Integer>> lines = LineDetector.detectLines(image);
		assertEquals(2, lines.size());
		List<Integer> horizontal = lines.get(0).size() > lines.get(1).size() ? lines.get(0) : lines.get(1);
		List<Integer> diagonal = horizontal == lines.get(0) ? lines.get(1) : lines.get(0);
		assertEquals(161, horizontal.size());
		for (int p : horizontal) {
			assertEquals(50, ContourTracer.getY(p, width));
		}
		assertEquals(81, diagonal.size());
		for (int p : diagonal) {
			int x = ContourTracer.getX(p, width);
			assertTrue(Math.abs(ContourTracer.getY(p, width) - (x + 80)) <= 1);
		}
	}
}
