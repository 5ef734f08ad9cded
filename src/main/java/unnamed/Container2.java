package unnamed;

import java.nio.file.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.ImageHandle;

/**
 * The images of one scan kept in a folder: every image the scan is shown with, by what it holds
 * and the size it is kept in, named after the scan (see {@link Clock#fileName}).
 */
public abstract class Container2 extends ImageSource {

	private final @TypeUseAnnotation Path directory;

	protected Container2(@TypeUseAnnotation Attribute settings, @TypeUseAnnotation Path directory, boolean convert) {
		super(settings, directory, convert);
		this.directory = directory;
	}

	/**
	 * The path of a tile of an image, as written when the image is cut into tiles.
	 *
	 * @param outputDir the folder of the tiles
	 * @param folder the name of that folder within the scan's folder
	 */
	public static Path tilePath(int column, int row, @TypeUseAnnotation Path outputDir, @TypeUseAnnotation String fileTag,
			@TypeUseAnnotation String folder, @TypeUseAnnotation String baseName, @TypeUseAnnotation DisplayMode2 mode) {
		String name = Clock.fileName(mode.withSize(column, row), baseName + fileTag, true);
		return ImageFormat.JPG.resolve(outputDir.resolve(name), false);
	}

	public @TypeUseAnnotation Attribute getSettings() {
		return getConfig();
	}

	/**
	 * The folder the images are kept in.
	 */
	public @TypeUseAnnotation Path getDirectory() {
		return directory;
	}

	/**
	 * The path of an image within the folder, without extension.
	 */
	public String relativePath(@TypeUseAnnotation DisplayMode2 mode) {
		return Clock.fileName(mode, getName(), true);
	}

	/**
	 * The key of an image of this scan.
	 */
	public AnnotatedValue getImage(@TypeUseAnnotation DisplayMode2 mode) {
		return annotate(mode);
	}

	/**
	 * The handle of an image of this scan.
	 */
	public @TypeUseMarker ImageHandle getHandle(@TypeUseAnnotation DisplayMode2 mode) {
		return handleFor(annotate(mode));
	}

	/**
	 * Whether the scan has images to show.
	 */
	public boolean isOpen() {
		return hasAnyData();
	}
}
