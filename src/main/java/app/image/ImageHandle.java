package app.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.ImageFormat;
import unnamed.ImageUtil;

/**
 * Holds an image of the {@link ResourceManager}, read from the resource its load request names.
 */
public class ImageHandle extends Holder<BufferedImage> {

	final @TypeUseAnnotation MatchMode priority;
	private final @TypeUseMarker LoadRequest request;

	/**
	 * For subclasses that keep their own source.
	 */
	protected ImageHandle(@TypeUseAnnotation MatchMode priority, ResourceManager manager) {
		super(BufferedImage.class, manager);
		this.priority = Objects.requireNonNull(priority);
		this.request = null;
	}

	protected ImageHandle(@TypeUseAnnotation LoadRequest request, ResourceManager manager) {
		super(BufferedImage.class, manager);
		this.request = Objects.requireNonNull(request);
		this.priority = request.priority;
	}

	/**
	 * The handle for a request: a cropped image when the request names a region, the image itself
	 * when it is one in memory, else an image read from its resource.
	 */
	static ImageHandle create(@TypeUseAnnotation ResourceManager manager, @TypeUseAnnotation LoadRequest request) {
		if (request.transformation != null) {
			LoadRequest whole = new LoadRequest(request.model, request.priority, null, request.cacheable);
			return new CroppedImage(whole, request.transformation, manager);
		}
		if (request.model instanceof BufferedImageEntries) {
			return new RamImage(request, manager);
		}
		return new ImageHandle(request, manager);
	}

	/**
	 * The default image, a white one.
	 */
	public static ImageHandle defaultHandle() {
		return RamImage.whiteImage;
	}

	/**
	 * The image shown in place of one that could not be loaded.
	 */
	public static ImageHandle placeholder() {
		return RamImage.errorImage;
	}

	/**
	 * An image with nothing to show, a transparent one.
	 */
	public static ImageHandle createEmpty() {
		return RamImage.transparentImage;
	}

	@Override
	public ResourceManager getFactory() {
		return (ResourceManager) super.getFactory();
	}

	@Override
	public ImageHandle addObserver(@TypeUseAnnotation Validator<? super BufferedImage> observer) {
		return (ImageHandle) super.addObserver(observer);
	}

	/**
	 * The image, read now if it was not read yet; null when it could not be read.
	 */
	public @TypeUseMarker BufferedImage getImage() {
		return getValue();
	}

	/**
	 * Replaces the image held.
	 */
	protected void setImage(@TypeUseMarker BufferedImage image) {
		applyTexture(image);
	}

	/**
	 * The resource the image is read from.
	 */
	protected @TypeUseMarker Resource getResource() {
		return request == null ? null : getFactory().getSource(request.model);
	}

	@Override
	protected BufferedImage loadImage() throws IOException {
		Resource resource = getResource();
		if (resource == null || !resource.exists(false)) {
			throw new FileNotFoundException(String.valueOf(getSource()));
		}
		StreamSource source = resource.getValue();
		if (source == null) {
			throw new FileNotFoundException(String.valueOf(getSource()));
		}
		BufferedImage image;
		try (InputStream in = source.openStream()) {
			image = ImageIO.read(in);
		}
		if (image == null) {
			throw new IOException(String.valueOf(getSource()));
		}
		return priority.wrap(image);
	}

	@Override
	public @TypeUseAnnotation LoadRequest getSource() {
		return request;
	}

	@Override
	public Entries<?> getEntries() {
		LoadRequest source = getSource();
		return source == null ? null : source.model;
	}

	@Override
	protected <G> boolean isSameAs(Holder<G> other) {
		return other instanceof ImageHandle && Objects.equals(getSource(), ((ImageHandle) other).getSource());
	}

	@Override
	public boolean exists(boolean refresh) {
		Resource resource = getResource();
		return resource != null && resource.exists(refresh);
	}

	@Override
	public StorageType getStorageType() {
		Resource resource = getResource();
		return resource == null ? StorageType.NULL : resource.getType();
	}

	/**
	 * The file the image is read from, null when it is not a file.
	 */
	public @TypeUseMarker Path getPath() {
		Resource resource = getResource();
		return resource instanceof BaseResource ? ((BaseResource) resource).getPath() : null;
	}

	/**
	 * Whether the image can not be written back to its file (for writing) or read (else).
	 */
	public boolean isReadOnly(boolean write) {
		Path path = getPath();
		if (path == null) {
			return true;
		}
		return write ? !Files.isWritable(path) : !Files.isReadable(path);
	}

	@Override
	public long estimateSize(boolean fast) {
		BufferedImage image = getCurrent();
		return image == null ? 0 : ImageUtil.estimateBytes(image);
	}

	/**
	 * Bytes the image takes in memory once loaded.
	 */
	public long getCapacity() {
		BufferedImage image = getCurrent();
		if (image != null) {
			return ImageUtil.estimateBytes(image);
		}
		int width = getWidthHint(), height = getHeightHint();
		return width <= 0 || height <= 0 ? 0 : 4L * width * height;
	}

	public int getWidth() {
		BufferedImage image = getValue();
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		BufferedImage image = getValue();
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * The width without reading the whole image: from the image held or the file's header; 0 when
	 * unknown.
	 */
	public int getWidthHint() {
		BufferedImage image = getCurrent();
		if (image != null) {
			return image.getWidth();
		}
		int[] size = readSize();
		return size == null ? 0 : size[0];
	}

	public int getHeightHint() {
		BufferedImage image = getCurrent();
		if (image != null) {
			return image.getHeight();
		}
		int[] size = readSize();
		return size == null ? 0 : size[1];
	}

	private @TypeUseMarker int[] readSize() {
		Resource resource = getResource();
		if (resource == null || !resource.exists(false)) {
			return null;
		}
		StreamSource source = resource.getValue();
		if (source == null) {
			return null;
		}
		try (InputStream in = source.openStream(); ImageInputStream input = ImageIO.createImageInputStream(in)) {
			if (input == null) {
				return null;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(input, true, true);
				return new int[] { reader.getWidth(0), reader.getHeight(0) };
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the image to a file and gives the handle of that file, read anew.
	 */
	public @TypeUseMarker ImageHandle saveTo(@TypeUseAnnotation File f, @TypeUseAnnotation ImageFormat format) {
		BufferedImage image = getImage();
		if (image == null) {
			return null;
		}
		if (!ImageUtil.write(image, f, format)) {
			return null;
		}
		ImageHandle saved = getFactory().obtainImage(LoadRequest.of(LocationType.GENERIC, f.toPath()));
		saved.flush(false);
		return saved;
	}

	@Override
	public String toString() {
		return super.toString() + " " + getSource();
	}
}
