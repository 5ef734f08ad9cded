package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

class ImageUtilTest {

	/** A palette image, cropped as the tiler crops its source, is copied with its own colours. */
	@Test
	void copiesACroppedPaletteImageWithItsPalette() {
		byte[] r = {0, 0x12}, g = {0, 0x34}, b = {0, 0x56};
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
		image.setRGB(5, 6, 0x123456);
		BufferedImage copy = ImageUtil.copy(ImageUtil.crop(image, 3, 4, 4, 4));
		assertEquals(0xFF123456, copy.getRGB(2, 2));
		assertEquals(0xFF000000, copy.getRGB(0, 0));
		image.setRGB(3, 4, 0x123456);
		assertEquals(0xFF000000, copy.getRGB(0, 0));
	}
}
