package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CornerDetectorTest {

	@Test
	void mainWritesTheOverlayWithACrossOnEachCornerOfASquare(@TempDir Path dir) throws Exception {
		BufferedImage square = new BufferedImage(120, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = square.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(30, 25, 60, 50);
		g.dispose();
		Path input = dir.resolve("square.png");
		ImageIO.write(square, "png", input.toFile());

		CornerDetector.main(new String[] { input.toString() });

		// the overlay's name is a hidden string: it is the one new file beside the input
		List<Path> written;
		try (Stream<Path> files = Files.list(dir)) {
			written = files.filter(p -> !p.equals(input)).collect(Collectors.toList());
		}
		assertEquals(1, written.size());
		BufferedImage overlay = ImageIO.read(written.get(0).toFile());
		assertNotNull(overlay);
		assertEquals(120, overlay.getWidth());
		// the picture dimmed to three quarters: white 191, black 0
		assertEquals(191, overlay.getRaster().getSample(60, 50, 0));
		assertEquals(0, overlay.getRaster().getSample(5, 5, 0));
		int marks = 0;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 120; x++) {
				if (overlay.getRaster().getSample(x, y, 0) == 255) {
					marks++;
				}
			}
		}
		assertEquals(4 * 13, marks);
		for (int[] corner : new int[][] { { 30, 25 }, { 89, 25 }, { 30, 74 }, { 89, 74 } }) {
			assertTrue(nearMark(overlay, corner[0], corner[1]), corner[0] + "," + corner[1]);
		}
	}

	private static boolean nearMark(BufferedImage image, int cx, int cy) {
		for (int y = cy - 2; y <= cy + 2; y++) {
			for (int x = cx - 2; x <= cx + 2; x++) {
				if (image.getRaster().getSample(x, y, 0) == 255) {
					return true;
				}
			}
		}
		return false;
	}
}
