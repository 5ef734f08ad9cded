package app.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceManagerTest {

	@TempDir
	Path dir;

	/** A 6 x 4 image whose pixel (x, y) is 0xFF000000 | x << 8 | y. */
	private static BufferedImage pattern() {
		BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++)
				image.setRGB(x, y, 0xFF000000 | x << 8 | y);
		return image;
	}

	private Path writePng(String name) throws Exception {
		Path file = dir.resolve(name);
		ImageIO.write(pattern(), "png", file.toFile());
		return file;
	}

	@Test
	void loadsFromFileAndCropsARegion() throws Exception {
		Path file = writePng("a.png");
		ImageHandle handle = ResourceCache.defaultManager.getImage(file.toFile());
		BufferedImage image = handle.getImage();
		assertNotNull(image);
		assertEquals(6, image.getWidth());
		assertEquals(0xFF000000 | 5 << 8 | 3, image.getRGB(5, 3));
		assertSame(handle, ResourceCache.defaultManager.getImage(file));

		Holder<BufferedImage> cropped = ResourceCache.defaultManager.getImageAt(LocationType.GENERIC, file,
				new LoadOptions(2, 1, 3, 0));
		BufferedImage part = cropped.getValue();
		assertEquals(3, part.getWidth());
		assertEquals(3, part.getHeight(), "a zero height reaches the bottom edge");
		assertEquals(0xFF000000 | 2 << 8 | 1, part.getRGB(0, 0));
		assertEquals(0xFF000000 | 4 << 8 | 3, part.getRGB(2, 2));

		BufferedImage back = ResourceCache.defaultManager.getImageAt(LocationType.GENERIC, file,
				new LoadOptions(4, 0, -1, 2)).getValue();
		assertEquals(1, back.getWidth(), "a negative width counts back from the right edge");
	}

	@Test
	void loadsAZipEntry() throws Exception {
		Path zip = dir.resolve("images.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("sub/b.png"));
			ImageIO.write(pattern(), "png", out);
			out.closeEntry();
		}
		ZipPathLoader loader = new ZipPathLoader(zip);
		ImageHandle handle = ResourceCache.defaultManager.getImageOf(loader, Paths.get("sub", "b.png"));
		assertTrue(handle.exists(true));
		BufferedImage image = handle.getImage();
		assertNotNull(image);
		assertEquals(0xFF000000 | 3 << 8 | 2, image.getRGB(3, 2));

		ImageHandle missing = ResourceCache.defaultManager.getImageOf(loader, Paths.get("none.png"));
		assertFalse(missing.exists(true));
		assertNull(missing.getImage());
		assertTrue(missing.isFailed());
	}

	@Test
	void loadsAJarResourceByItsUrl() throws Exception {
		// an image packed in a jar of the class path, found through its jar: URL
		ImageHandle handle = ResourceCache.defaultManager.getImageOf(LocationType.APP_PACKAGE,
				Paths.get("org", "jdesktop", "swingx", "color", "mag.png"));
		assertEquals(StorageType.IN_JAR_STREAM, handle.getStorageType());
		BufferedImage image = handle.getImage();
		assertNotNull(image);
		assertTrue(image.getWidth() > 0);

		ImageHandle absent = ResourceCache.defaultManager.getImageOf(LocationType.APP_PACKAGE,
				Paths.get("no", "such", "image.png"));
		assertFalse(absent.exists(true));
		assertNull(absent.getImage());
	}

	@Test
	void aJarResourceGivesTheSizeOfItsBytes() throws Exception {
		URL url = getClass().getClassLoader().getResource("org/jdesktop/swingx/color/mag.png");
		JarResource resource = new JarResource(url, Paths.get("mag.png"), ResourceCache.defaultManager);
		try (InputStream in = url.openStream()) {
			assertEquals(in.readAllBytes().length, resource.getSize(true));
		}
	}

	@Test
	void getOrLoadImageMakesTheHandleOfANewRequest() throws Exception {
		ResourceManager manager = new ResourceManager("test", 0, TimeUnit.MILLISECONDS);
		LoadRequest request = LoadRequest.of(LocationType.GENERIC, writePng("e.png"), MatchMode.ANY, null);
		ImageHandle handle = manager.getOrLoadImage(request, Validator.alwaysValid());
		assertNotNull(handle);
		assertTrue(handle.hasObservers());
		assertSame(handle, manager.getOrLoadImage(request, null));
		assertEquals(6, handle.getImage().getWidth());
	}

	@Test
	void cacheKeepsUsedImagesAndDropsStaleOnes() throws Exception {
		Path file = writePng("c.png");
		ResourceManager manager = new ResourceManager("test", 0, TimeUnit.MILLISECONDS);
		ImageHandle kept = manager.getImage(file);
		kept.setActive(true);
		ImageHandle dropped = manager.getImage(writePng("d.png"));
		assertNotNull(kept.getImage());
		assertNotNull(dropped.getImage());
		Thread.sleep(20);

		manager.cleanupNow();
		assertTrue(kept.isLoaded(), "an active image is kept");
		assertFalse(dropped.isLoaded(), "an unused image is dropped");
		assertSame(kept, manager.getImage(file));
		ImageHandle again = manager.getImage(dir.resolve("d.png"));
		assertNotSame(dropped, again, "a dropped holder left the cache");
		assertEquals(6, again.getImage().getWidth(), "and is read anew");

		manager.flush();
		assertTrue(kept.isLoaded());
		kept.setActive(false);
		manager.flush();
		assertFalse(kept.isLoaded());
	}
}
