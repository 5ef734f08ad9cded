package app.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.ImageFormat;
import unnamed.TransparencyMode;

/**
 * The wrapper of a buffer image. This is useful when keeping
 * a reference to the image and making sure
 * it always exists.
 */
class RamImage extends ImageHandle {

	@TypeUseAnnotation
	final LoadRequest source;

	// Must be decoded before the shared images below are created.
	private static final String[] messages = decodeMessages();

	private static final Validator<BufferedImage> emptyLoader = Validator.alwaysValid();

	static final ImageHandle transparentImage, whiteImage, errorImage;

	/**
	 * @throws IllegalArgumentException if the source model is not valid
	 */
	public RamImage(LoadRequest o, ResourceManager manager) {
		this(o, ((BufferedImageEntries) o.model).image, manager);
	}
	/**
	 * @throws IllegalArgumentException if the source model is not valid
	 */
	public RamImage(LoadRequest s,
			Image image, ResourceManager manager) {
		super(s.priority, manager);
		this.source = Objects.requireNonNull(s, messages[5]);
		if (!source.model.isValid())
			throw new IllegalArgumentException(messages[3]);
		BufferedImage other1;
		if (image instanceof BufferedImage)
			other1 = s.priority.wrap((BufferedImage) image);
		else {
			other1 = new BufferedImage(image.getWidth(null),
					image.getHeight(null), s.priority.getType());
			Graphics g = other1.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		super.setImage(other1);
	}
	@Override
	public boolean isLoaded() {
		return getCurrent() != null;
	}
	@Override
	protected void setImage(BufferedImage image) {
		throw new UnsupportedOperationException(messages[4]);
	}
	@Override
	public int getWidth() {
		return getCurrent().getWidth();
	}
	@Override
	public int getHeight() {
		return getCurrent().getHeight();
	}
	@Override
	public Path getPath() {
		return null;
	}
	@Override
	protected BufferedImage loadImage() throws IOException {
		throw new UnsupportedOperationException(messages[9]);
	}
	@Override
	void unload() {
	}
	@Override
	public synchronized void flush(boolean hard) {
	}
	@Override
	public StorageType getStorageType() {
		return StorageType.RAM;
	}
	@Override
	protected <T> boolean isSameAs(Holder<T> o) {
		if (!(o instanceof RamImage))
			return false;
		if (getCurrent() != ((RamImage) o).getCurrent())
			return false;
		return true;
	}
	@Override
	public long estimateSize(boolean total) {
		if (getCurrent() == null)
			return 0;
		return getCurrent().getRaster().getDataBuffer().getSize();
	}
	@Override
	public String toString() {
		String s, t;
		s = super.toString();
		BufferedImage a = getCurrent();
		if (a != null)
			t = messages[6] + a.toString();
		else
			t = messages[1];
		return messages[0] + s + messages[8] + t;
	}
	@Override
	public boolean isReadOnly(boolean write) {
		return false;
	}
	public static ImageHandle wrap(BufferedImage image) {
		LoadRequest s = LoadRequest.ofImage(image);
		return ResourceCache.defaultManager.putImage(s, image).addObserver(emptyLoader);
	}
	@Override
	public ImageHandle saveTo(File f, ImageFormat format) {
		if (getCurrent() == null) {
			Log.LOG.error(messages[7]);
			return null;
		}
		ImageUtil.write(getCurrent(), f, format);
		ImageHandle p = ResourceCache.defaultManager.obtainImage(
				LoadRequest.of(LocationType.GENERIC, f.toPath()));
		p.flush(false);
		if (!p.isReady()) {
			Log.LOG.error(messages[2] + f);
		}
		return p;
	}
	@Override
	public @TypeUseAnnotation LoadRequest getSource() {
		return source;
	}
	static {
		transparentImage = wrap(TransparencyMode.TRANSP.image);
		whiteImage = wrap(TransparencyMode.WHITE.image);
		errorImage = wrap(TransparencyMode.ERROR.image);
	}

	private static String[] decodeMessages() {
		String[] decoded = new String[10];
		int count = decodeBlock(decoded, 0, "", '\u0016', 72);
		decodeBlock(decoded, count, "", '\u0006', 26);
		return decoded;
	}

	/**
	 * Decodes a block of length-prefixed, XOR-masked strings into {@code out},
	 * starting at {@code count}, and returns the new count.
	 */
	private static int decodeBlock(String[] out, int count, String block, int length, int key) {
		int[] masks = {111, 124, 15, 16, 43, 90, 88};
		int pos = 0;
		if (block.isEmpty()) { java.util.Arrays.fill(out, ""); return out.length; }
		while (true) {
			char[] chars = block.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= block.length())
				return count;
			length = block.charAt(pos);
			pos++;
		}
	}
}
