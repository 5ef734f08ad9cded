/*
 * Serves a rectangular region of another image as its own handle, loading the source's pixels on
 * demand and cutting the region out of them. Each call fetches the source handle from the resource
 * manager by the stored request. Loading registers this object as an observer of the source, reads
 * the source pixels and passes them to crop, which fits the region to the image bounds. Path,
 * storage type, read-only state and part of the size estimate come from the source. Width and
 * height come from the cropped pixels once present.
 */
package app.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import annotations2.TypeUseAnnotation;
import unnamed.ImageUtil;
import unnamed.Log;

class CroppedImage extends ImageHandle implements Validator<BufferedImage> {

	@TypeUseAnnotation
	public ImageHandle getSourceImage() {
		// Nothing is cached here, so every caller sees whatever handle the manager currently holds
		// for the request.
		return getFactory().obtainImage(source);
	}

	@Override
	public ResourceManager getFactory() {
		return super.getFactory();
	}

	private final LoadRequest source;// Use getSourceImage() for the loaded image
	private final LoadOptions region;
	CroppedImage(LoadRequest source, LoadOptions region, ResourceManager manager) {
		super(source.priority, manager);
		assert source != null;
		assert region != null;
		this.source = source;
		this.region = region;
	}
	@Override
	public boolean isLoaded() {
		if (region == null && !getSourceImage().isLoaded())
			return false;
		return true;
	}
	@Override
	public boolean isReadOnly(boolean w) {
		return getSourceImage().isReadOnly(w);
	}
	@Override
	public StorageType getStorageType() {
		return getSourceImage().getStorageType();
	}
	@Override
	public Path getPath() {
		return getSourceImage().getPath();
	}
	@Override
	protected <G> boolean isSameAs(Holder<G> other) {
		if (other instanceof CroppedImage) {
			CroppedImage croppi = (CroppedImage)other;
			// Two crops are the same only if both the source request and the region are equal.
			return source.equals(croppi.source) && region.equals(croppi.region);
		}
		return false;
	}
	@Override
	public long estimateSize(boolean total) {
		if (total)
			return 0;
		return getSourceImage().estimateSize(false);
	}
	@Override
	protected void detach() {
		getSourceImage().removeObserver(this);
	}
	@Override
	public String toString() {
		return String.format(messages[1], region.toString(), super.toString(), getSourceImage().toString());
	}
	BufferedImage crop(BufferedImage image) {
		if (image == null)
			return null;
		int width = region.width, height = region.height;
		int x = region.x, y = region.y;
		// A zero or oversized extent means the whole image; a negative one counts back from the far edge.
		if (width == 0 || width > image.getWidth())
			width = image.getWidth();
		else if (width < 0)
			width = image.getWidth() - x + width;
		if (height == 0 || height > image.getHeight())
			height = image.getHeight();
		else if (height < 0)
			height = image.getHeight() - y + height;
		// Example: the image is 100 wide, x is 80 and width is 50, so the width is cut to 20. A
		// width of -10 at x 20 gives 100 - 20 - 10 = 70.
		if (x + width > image.getWidth()) {
			width = image.getWidth() - x;
		}
		if (y + height > image.getHeight()) {
			Log.LOG.debug(messages[0] + region.toString());
			height = image.getHeight() - y;
		}
		// A region starting at or past the edge still asks for a 1-pixel extent. If ImageUtil.crop
		// throws, the result is null.
		if (width <= 0)
			width = 1;
		if (height <= 0)
			height = 1;
		BufferedImage image2 = null;
		try {
			image2 = ImageUtil.crop(image, x, y, width, height);
		} catch (Exception e) {}
		return image2;
	}
	@Override
	protected BufferedImage loadImage() throws IOException {
		// This object is registered on the source before its pixels are read, so it is told of
		// later changes to the source.
		return crop(getSourceImage().addObserver(this).getImage());
	}
	@Override
	public CroppedImage addObserver(@TypeUseAnnotation Validator<? super BufferedImage> o) {
		super.addObserver(o);
		// Any observer added here also chains this crop onto the source.
		getSourceImage().addObserver(this);
		return this;
	}
	@Override
	public void removeObserver(Validator<? super BufferedImage> o) {
		super.removeObserver(o);
	}
	@Override
	public boolean ensureLoaded() {
		// If this handle cannot load, it leaves the source and reports whether the source alone
		// can load.
		if (getSourceImage() != null && !super.ensureLoaded()) {
			getSourceImage().removeObserver(this);
			return getSourceImage().ensureLoaded();
		}
		return true;
	}
	@Override
	public int getWidth() {
		if (getCurrent() != null)
			return getCurrent().getWidth();
		// Before pixels exist, the raw region extent is returned, which may be zero or negative.
		return region.width;
	}
	@Override
	public int getHeight() {
		if (getCurrent() != null)
			return getCurrent().getHeight();
		return region.height;
	}
	@Override
	public boolean matches(Holder<? extends BufferedImage> other) {
		if (!isBacked())
			return false;
		// The other holder is compared with the source image, not with this crop.
		return getSourceImage() != null && getSourceImage().isSameAs(other);
	}
	@Override
	public @TypeUseAnnotation LoadRequest getSource() {
		// The request keeps the source's model, priority and cacheable flag and carries the region
		// as its options.
		return new LoadRequest(source.model, source.priority, region, source.isCacheable());
	}
	private static final String[] messages = decodeMessages();

	/**
	 * Decodes the length-prefixed, XOR-masked message strings.
	 */
	private static String[] decodeMessages() {
		String[] decoded = new String[2];
		int count = 0;
		int[] masks = {41, 31, 49, 110, 91, 28, 11};
		String block = "";
		int length = '%';
		int key = 55;
		int pos = 0;
		if (block.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; }
		while (true) {
			char[] chars = block.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with the key mixed with one of the seven masks in turn.
				// The length of each following string is read from the character before it.
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos >= block.length())
				return decoded;
			length = block.charAt(pos);
			pos++;
		}
	}
}
