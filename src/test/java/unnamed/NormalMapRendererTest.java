package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.Encoder;
import app.image.FilterType;
import app.image.Frame2;
import geometry.Vector3Double;
import geometry.Vector3Float;

class NormalMapRendererTest {

	/**
	 * The first stage of the program: a height map read from a PNG, its normal map written as a PNG.
	 * The height map is a sphere of radius 1 round the station, so every normal points back to it.
	 */
	@Test
	void rendersTheNormalMapOfAHeightMap(@TempDir Path dir) {
		int w = 1024, h = 512;
		Frame2 drawn = Frame2.fromImage(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), Encoder.DEFAULT_VERSION);
		Vector3Float d = new Vector3Float();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				Facing.direction(x + 0.5, y + 0.5, w, h, d);
				drawn.drawPoint(d.x, d.y, d.z, FilterType.STANDARD);
			}
		}
		Path heightFile = dir.resolve("height.png");
		assertTrue(ImageUtil.write(drawn.getImage(), heightFile, ImageFormat.PNG));

		Frame2 heightMap = Frame2.fromImage(ImageUtil.read(heightFile.toString()), Encoder.DEFAULT_VERSION);
		assertEquals(1.0, heightMap.getPixel(300, 200), 0.01);
		BufferedImage normalMap = NormalMapRenderer.renderNormalMap(heightMap, 64, 0.001, 0.15, 3, true, RenderMode.FULL);
		Path normalFile = dir.resolve("normal.png");
		assertTrue(ImageUtil.write(normalMap, normalFile.toString(), ImageFormat.PNG));

		BufferedImage written = ImageUtil.read(normalFile);
		assertNotNull(written);
		assertEquals(64, written.getWidth());
		int checked = 0;
		for (int y = 4; y < 28; y += 6) {
			for (int x = 0; x < 64; x += 9) {
				Vector3Double n = new Vector3Double();
				assertTrue(NormalMapRenderer.readNormalSample(written, null, x, y, n) > 0, x + "," + y);
				Facing.direction(x * 16, y * 16, w, h, d);
				double dot = n.x * d.x + n.y * d.y + n.z * d.z;
				assertEquals(-1.0, dot, 0.05, "the normal at " + x + "," + y + " faces the station");
				checked++;
			}
		}
		assertEquals(32, checked);
	}
}
