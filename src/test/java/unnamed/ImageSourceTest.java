package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageSourceTest {

	/** Without a mode, the best image of a scan's folder is sought from the default one, which the folder has. */
	@Test
	void findBestWithoutAModeFindsTheDefaultModesImage(@TempDir Path dir) throws Exception {
		Path folder = Files.createDirectory(dir.resolve("scan"));
		Container2 images = new Attribute(folder, null, true).getContainer();
		Files.createFile(ImageFormat.JPG.resolve(folder.resolve(images.relativePath(DisplayMode2.COLOR_ORIG)), false));
		assertEquals(DisplayMode2.COLOR_ORIG, images.findBest(null, false));
	}
}
