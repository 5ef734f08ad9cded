package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.AppConfig;
import unnamed.Attribute;
import unnamed.ChangeMode;

class ImageStitcherTest {

	@TempDir
	Path dir;

	private Attribute imageFolder() throws Exception {
		Path images = Files.createDirectories(dir.resolve("images"));
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", images.resolve("a.jpg").toFile());
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", images.resolve("b.jpg").toFile());
		Attribute folder = new Attribute(images, null, true);
		folder.setImagePath(images);
		folder.setOutputPath(dir.resolve("out"));
		return folder;
	}

	/** The panorama import's call: the configured stitching program is run on the image folder. */
	@Test
	void theStitchingProgramOfTheSettingsIsRunOnTheImages() throws Exception {
		new AppConfig(dir).setFolder(AppConfig.Folder.TOOLS, Paths.get("stubs/stitcher/stitch-tool").toAbsolutePath());
		assertTrue(ImageStitcher.stitchWithProgress(imageFolder(), ChangeMode.DEFAULT));
		assertTrue(Files.exists(dir.resolve("out/a.jpg")) && Files.exists(dir.resolve("out/b.jpg")));
	}

	@Test
	void nothingRunsWithoutTheProgramOrWithAFaultyItem() throws Exception {
		new AppConfig(dir).setFolder(AppConfig.Folder.TOOLS, dir.resolve("missing-tool"));
		assertFalse(ImageStitcher.stitchWithProgress(imageFolder(), ChangeMode.DEFAULT));
		assertFalse(Files.exists(dir.resolve("out/a.jpg")));

		new AppConfig(dir).setFolder(AppConfig.Folder.TOOLS, Paths.get("stubs/stitcher/stitch-tool").toAbsolutePath());
		Attribute faulty = imageFolder();
		faulty.addError("broken");
		faulty.setOutputPath(dir.resolve("out2"));
		assertFalse(ImageStitcher.stitchWithProgress(faulty, ChangeMode.DEFAULT));
		assertFalse(Files.exists(dir.resolve("out2")), "no output folder is made for a faulty item");

		ImageStitcher stitcher = new ImageStitcher(dir.resolve("images"), dir);
		stitcher.blockSize = 0;
		assertFalse(stitcher.isValid());
		assertEquals(-1, stitcher.execute());
	}
}
