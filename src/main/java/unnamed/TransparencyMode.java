package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Plain one-pixel images (and their textures) that stand in for images not there.
 */
public enum TransparencyMode {
	/** Fully transparent. */
	TRANSP(new Color(0, 0, 0, 0)),
	/** Opaque white. */
	WHITE(Color.WHITE),
	/** Opaque magenta, for images that failed to load. */
	ERROR(Color.MAGENTA);

	public final BufferedImage image;
	/** The image as a texture. */
	public final TextureCache texture;

	TransparencyMode(Color color) {
		image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, color.getRGB());
		texture = new TextureCache(image);
	}
}
