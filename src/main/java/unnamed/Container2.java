package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.Factory;
import app.image.FormatVersion;
import app.image.Holder;
import app.image.ImageHandle;
import app.image.LocationType;
import app.image.Operation;
import app.image.Resource;
import app.image.ResourceCache;
import geometry.Ray3d;

/**
 * The images of one scan kept in a folder: every image the scan is shown with, by what it holds
 * and the size it is kept in, named after the scan (see {@link Clock#fileName}).
 */
public class Container2 extends ImageSource {

	/** The images a scan may have: each kind of image in each size. */
	private static final List<DisplayMode2> MODES = new ArrayList<>();

	static {
		for (ColorMode2 format : ColorMode2.values()) {
			for (ImageLayout layout : ImageLayout.values()) {
				MODES.add(new DisplayMode2(format, layout, false, false, -1, -1));
			}
		}
	}

	private final @TypeUseAnnotation Path directory;
	private final Clock viewer = new Clock();

	public Container2(@TypeUseAnnotation Attribute settings, @TypeUseAnnotation Path directory, boolean convert) {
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

	/**
	 * The file of an image of this scan: the one found in the folder, else where it would be kept.
	 */
	public @TypeUseMarker Path getImagePath(@TypeUseAnnotation DisplayMode2 mode) {
		File file = ImageFileLoader.findFile(this, mode);
		if (file != null) {
			return file.toPath();
		}
		Path path = ImageFileLoader.resolvePath(this, mode);
		return (mode.getFormat() == ColorMode2.DEPTH ? ImageFormat.PNG : ImageFormat.JPG).resolve(path, false);
	}

	/**
	 * The images of the folder are found by their paths: the source creates the resource of an image
	 * from its file.
	 */
	@Override
	@Deprecated
	protected @TypeUseMarker Factory<DisplayMode2> createSource(@TypeUseMarker Path p) {
		return (cache, mode, args) -> create(cache, mode, args);
	}

	@Override
	public Resource create(@TypeUseAnnotation ResourceCache cache, DisplayMode2 mode, Object... args) {
		return LocationType.GENERIC.create(cache, getImagePath(mode), args);
	}

	@Override
	protected long keyOf(DisplayMode2 mode) {
		return ((long) getName().hashCode() << 32) | (relativePath(mode).hashCode() & 0xFFFFFFFFL);
	}

	/**
	 * Applies the operation to every image the folder has, writing each back to its file.
	 */
	@Override
	public void applyOperation(Operation op) {
		applyOperation(op, MODES.toArray(new DisplayMode2[0]));
	}

	@Override
	@Deprecated
	public void applyOperation(Operation op, DisplayMode2... modes) {
		for (DisplayMode2 mode : modes) {
			File file = ImageFileLoader.findFile(this, mode);
			if (file == null) {
				continue;
			}
			BufferedImage image = ImageUtil.read(file.toPath());
			if (image != null) {
				ImageUtil.write(op.apply(image), file, ImageFormat.forFile(file));
			}
		}
	}

	/**
	 * Forgets the source and the loaded result: both are made again from the folder.
	 */
	@Override
	public void reset() {
		setSource(createSource(directory));
		cachedResult = null;
	}

	@Override
	protected boolean anyMatch(Predicate<DisplayMode2> filter) {
		return MODES.stream().filter(this::matches).anyMatch(filter);
	}

	/**
	 * Whether the folder may keep an image of that kind.
	 */
	@Override
	public boolean accepts(DisplayMode2 mode) {
		return mode != null && mode.getFormat() != null;
	}

	/**
	 * Whether the folder has the image.
	 */
	@Override
	public boolean matches(DisplayMode2 mode) {
		return mode != null && directory != null && ImageFileLoader.findFile(this, mode) != null;
	}

	/**
	 * The number of images the folder has.
	 */
	@Override
	@Deprecated
	public int getPageCount() {
		return (int) MODES.stream().filter(this::matches).count();
	}

	/**
	 * A folder of images holds nothing to pick in the scene.
	 */
	@Override
	public PickResult pick(Ray3d ray, List<SceneNode> nodes, SceneContext context, List<SceneNode> otherNodes,
			Predicate<SceneObject> filter) {
		return null;
	}

	/**
	 * How well the image serves: its width (the original size above all), 0 when the folder does not
	 * have it.
	 */
	@Override
	public double scoreOf(DisplayMode2 mode) {
		if (!matches(mode)) {
			return 0;
		}
		return mode.getLayout() == ImageLayout.ORIG ? Double.MAX_VALUE : mode.getLayout().getWidth();
	}

	/**
	 * The images are drawn by the shapes of the scan's session, not by the folder: nothing is drawn.
	 */
	@Override
	public boolean render(boolean inverted, float z, float transparency, float scale, Consumer<String> assetName,
			FormatVersion quality, int limitX, int limitY) {
		return false;
	}

	/**
	 * Whether the folder exists and has images.
	 */
	@Override
	public boolean isReady() {
		return directory != null && Files.isDirectory(directory) && anyMatch(mode -> true);
	}

	@Override
	protected Stream<AnnotatedValue> streamOf(DisplayMode2 mode) {
		return matches(mode) ? Stream.of(annotate(mode)) : Stream.empty();
	}

	/**
	 * Whether the images can be written back.
	 */
	@Override
	public boolean isMutable() {
		return directory != null && Files.isWritable(directory);
	}

	@Override
	public Clock getViewer() {
		return viewer;
	}

	/**
	 * A loaded image stays valid while its file is there.
	 */
	@Override
	public boolean matches(Holder<? extends Object> data) {
		return data != null && data.exists(true);
	}

	@Override
	public Stream<PropertyKey3> keys() {
		return Stream.empty();
	}

	@Override
	public String getTitle() {
		return getName();
	}
}
