package encoding;

import java.awt.image.BufferedImage;
import java.util.Objects;

import annotations2.TypeUseAnnotation;

/**
 * One encoded frame: the image the encoder produced and the index of the frame it stands for.
 */
public class Result {

	private final @TypeUseAnnotation BufferedImage image;
	private final int index;

	public Result(@TypeUseAnnotation BufferedImage image, int index) {
		this.image = Objects.requireNonNull(image);
		this.index = index;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getIndex() {
		return index;
	}
}
