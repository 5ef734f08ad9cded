package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.MutablePoint2i;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridTracerTest {

	@Test
	void theSavedImageDrawsTheDetectedLinesInRed(@TempDir Path folder) throws Exception {
		// a band of parallel lines across the middle of a 20 x 20 grid
		List<Segment2> lines = new ArrayList<>();
		for (int y = 5; y <= 15; y++) {
			lines.add(new Segment2(List.of(new MutablePoint2i(2, y), new MutablePoint2i(17, y))));
		}
		File file = folder.resolve("lines.png").toFile();
		new GridTracer(20, 20).saveImage(file.getPath(), lines, true);
		Color middle = new Color(ImageIO.read(file).getRGB(10, 10));
		assertTrue(middle.getRed() > 200 && middle.getGreen() < 80 && middle.getBlue() < 80, middle.toString());
	}
}
