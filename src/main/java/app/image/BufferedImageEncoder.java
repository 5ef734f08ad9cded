/*
 * Wraps a frame, or an image first converted to a frame with the given format version, and marks
 * the resulting wrapper as buffered.
 */
package app.image;

import java.awt.image.BufferedImage;

import annotations2.TypeUseAnnotation;

public class BufferedImageEncoder extends Frame2 {

	public BufferedImageEncoder(@TypeUseAnnotation BufferedImage bi, @TypeUseAnnotation FormatVersion version) {
		this(Frame2.fromImage(bi, version));
	}

	public BufferedImageEncoder(@TypeUseAnnotation Frame2 frame) {
		super(frame);
		buffered=true;
	}
}
