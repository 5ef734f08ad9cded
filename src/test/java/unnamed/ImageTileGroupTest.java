package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.ImageHandle;
import app.image.ResourceCache;

class ImageTileGroupTest {

	/** The tiles of a level are built once: not again when their image has since been dropped from memory. */
	@Test
	void aLevelBuiltIsNotBuiltAgainOnceItsImageIsDropped(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("scan.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		ImageHandle image = ResourceCache.defaultManager.getImage(file.toFile());
		ImageTileGroup group = new ImageTileGroup();
		assertNotNull(group.buildTiles(true, image, null, 0, new ScanPage(), null));
		image.flush(false);
		assertNull(group.buildTiles(true, image, null, 0, new ScanPage(), null));
		assertEquals(1, group.numChildren());
	}
}
