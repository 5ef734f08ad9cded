package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * Image processing result: a set of images and a result code.
 *
 * <p>Immutable; the {@code with...} methods return modified copies.</p>
 *
 * @param irgb RGB image
 * @param depth Depth image
 * @param mask Mask image
 * @param overlay Overlay image
 * @param preview Preview image
 * @param thumbnail Thumbnail image
 * @param code Result code
 */
public record ImageResult(
        @TypeUseMarker BufferedImage irgb,
        @TypeUseMarker BufferedImage depth,
        @TypeUseMarker BufferedImage mask,
        @TypeUseMarker BufferedImage overlay,
        @TypeUseMarker BufferedImage preview,
        @TypeUseMarker BufferedImage thumbnail,
        @TypeUseAnnotation Payload code)
{
    /**
     * Creates a result without overlay, preview and thumbnail images.
     */
    public ImageResult(
            @TypeUseMarker BufferedImage irgb,
            @TypeUseMarker BufferedImage depth,
            @TypeUseMarker BufferedImage mask,
            @TypeUseAnnotation Payload code)
    {
        // The overlay, preview and thumbnail fields are null.
        this(irgb, depth, mask, null, null, null, code);
    }

    /**
     * Compact constructor with validation
     */
    public ImageResult
    {
        // Only code is required; every image may be null.
        Objects.requireNonNull(code);
    }

    /**
     * Creates a minimal result with only code (no images)
     *
     * @param code The result code
     * @return ImageResult with only code field set
     */
    public static ImageResult ofCode(@TypeUseAnnotation Payload code)
    {
        // Every image field is null, so hasImages is false and getSize gives 0 by 0.
        return new ImageResult(null, null, null, null, null, null, code);
    }

    /**
     * Creates a copy with updated code
     *
     * @param newCode New result code
     * @return New ImageResult with updated code
     */
    public @TypeUseAnnotation ImageResult withCode(@TypeUseAnnotation Payload newCode)
    {
        return new ImageResult(irgb, depth, mask, overlay, preview, thumbnail, newCode);
    }

    /**
     * Creates a copy with updated mask
     *
     * @param newMask New mask image
     * @return New ImageResult with updated mask
     */
    public ImageResult withMask(@TypeUseMarker BufferedImage newMask)
    {
        return new ImageResult(irgb, depth, newMask, overlay, preview, thumbnail, code);
    }

    /**
     * Creates a copy with updated RGB image
     *
     * @param newIrgb New RGB image
     * @return New ImageResult with updated RGB image
     */
    public ImageResult withIrgb(@TypeUseMarker BufferedImage newIrgb)
    {
        return new ImageResult(newIrgb, depth, mask, overlay, preview, thumbnail, code);
    }

    /**
     * Creates a copy with updated depth image
     *
     * @param newDepth New depth image
     * @return New ImageResult with updated depth image
     */
    public ImageResult withDepth(@TypeUseMarker BufferedImage newDepth)
    {
        return new ImageResult(irgb, newDepth, mask, overlay, preview, thumbnail, code);
    }

    /**
     * Creates a copy with updated overlay, preview and thumbnail images
     *
     * @param newOverlay New overlay image
     * @param newPreview New preview image
     * @param newThumbnail New thumbnail image
     * @return New ImageResult with updated images
     */
    public ImageResult withExtras(
            @TypeUseMarker BufferedImage newOverlay,
            @TypeUseMarker BufferedImage newPreview,
            @TypeUseMarker BufferedImage newThumbnail)
    {
        return new ImageResult(irgb, depth, mask, newOverlay, newPreview, newThumbnail, code);
    }

    /**
     * @return true if result code indicates success
     */
    public boolean isSuccess()
    {
        return hasCode(Payload.SUCCESS);
    }

    public boolean hasCode(@TypeUseMarker Payload expected)
    {
        // Compares by reference, so this relies on Payload constants being single instances.
        return code == expected;
    }

    /**
     * @return true if both irgb and depth are present
     */
    public boolean hasImages()
    {
        // The mask and the extra images are not checked.
        return irgb != null && depth != null;
    }

    /**
     * @return Dimension from depth image, or (0,0) if depth is null
     */
    public @TypeUseAnnotation Dimension getSize()
    {
        // Size comes only from depth; irgb is ignored even when present.
        if (depth == null)
        {
            return new Dimension(0, 0);
        }
        return new Dimension(depth.getWidth(), depth.getHeight());
    }

    // Getters for all fields
    public @TypeUseMarker BufferedImage irgb() { return irgb; }
    public @TypeUseMarker BufferedImage depth() { return depth; }
    public @TypeUseMarker BufferedImage mask() { return mask; }
    public @TypeUseMarker BufferedImage overlay() { return overlay; }
    public @TypeUseMarker BufferedImage preview() { return preview; }
    public @TypeUseMarker BufferedImage thumbnail() { return thumbnail; }
    public @TypeUseAnnotation Payload code() { return code; }
}
