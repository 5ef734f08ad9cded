package app.image;

import java.awt.image.BufferedImage;

import annotations2.TypeUseMarker;

/**
 * Entries of an image that exists only in memory.
 */
final class BufferedImageEntries extends Entries<BufferedImage> {

	final @TypeUseMarker BufferedImage image;

	BufferedImageEntries(@TypeUseMarker BufferedImage image) {
		super(Factory.createDefault(), image);
		this.image = image;
	}

	@Override
	public Class<?> getType() {
		return BufferedImage.class;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BufferedImageEntries && ((BufferedImageEntries) o).image == image;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(image);
	}
}
