/*
 * Cuts a source image into square JPEG tiles on a grid, writes one downscaled map image, and
 * records the layout on a project object, in a descriptor file, or both. A constructor supplies
 * the source (a file, or an already decoded image), the output directory, a name and settings.
 * process reads the file (in two halves when it is at least maxWidth wide), resizes it so its
 * width is a whole number of tiles and its height is half its width, writes each tile through
 * writeTile, then writes the map. processImage follows the same path for an in-memory image and
 * reports no progress. The static headless flag and the static layout values set in the static
 * initializer are shared by every instance and decide tile size and which branches run.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.FormatVersion;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

public class ImageTiler
{
	/**
	 * Margin in pixels added around each tile so that neighbouring tiles overlap. When it is zero,
	 * no edge strips are cut and tiles do not overlap.
	 */
	private static int border;
	private static int gap;
	/**
	 * Side of a written tile including both borders. The unbordered tile side is pageSize - 2 *
	 * border.
	 */
	private static int pageSize;
	/**
	 * Multiplied by tileRows to give the map width before the minWidth rules are applied.
	 */
	private static int unitWidth;
	/**
	 * Stays -1 until a processing method sets it to 2 * (height / rawTileSize). writeTile uses it
	 * as the number of tiles across the width.
	 */
	public int tileRows = -1;
	/**
	 * Also gates tile output. When false, no tiles are written at all, because the tile loop sits
	 * inside this branch.
	 */
	public boolean wrapEdges = true;
	/**
	 * When true, a maxSide x maxSide/2 JPEG preview is written. The preview name uses
	 * progress.getFormat(), so progress must be set, which only the DownloadSlot constructor does.
	 */
	public boolean saveScaled = false;
	public int maxSide = 4096;
	/**
	 * Appended to baseName in the preview file name. The protected constructor replaces it with
	 * another table entry.
	 */
	private String fileSuffix = table[9];
	private @TypeUseMarker DownloadSlot progress;
	private int stepCount = 0;
	/**
	 * Percent of the task at the start of the current read or tile loop. It is the base that
	 * updateProgress adds to when checkLast is true.
	 */
	float lastPercent;
	Attribute project;
	private BufferedImage sourceImage;
	private @TypeUseAnnotation Path outputDir;
	private @TypeUseAnnotation File sourceFile;
	private int pageNumber;
	private @TypeUseAnnotation String baseName;
	public ColorScheme settings;
	private String fileTag;
	public String creator = "";
	public String subject = "";
	public int rotation = 0;
	public String keywords = "";
	public Date created = new Date();
	private int offset = 0;
	private int quality = 1;
	private int alpha = 255;
	/**
	 * Sources at least this wide are read in two halves by readSplit instead of all at once.
	 */
	public int maxWidth = 35000;
	/**
	 * Never changed here. It is copied into ImageInfo and into the descriptor.
	 */
	private double scale = -1.25;
	/**
	 * The origin and the three axes below are combined by TransformUtil.toMatrix into the world
	 * matrix that is stored with the result.
	 */
	private MutablePoint3d origin = new MutablePoint3d(0, 0, 0);
	private Vector3Double axisX = new Vector3Double(1, 0, 0);
	private Vector3Double axisY = new Vector3Double(0, 1, 0);
	private Vector3Double axisZ = new Vector3Double(0, 0, 1);
	/**
	 * Lower bound for the map width. Sources no wider than this keep their own width for the map,
	 * unless that is below this bound.
	 */
	public int minWidth = 5000;
	private @TypeUseAnnotation Log2 log = ChangeMode.DEFAULT;
	/**
	 * Filled once by the static initializer. It supplies status texts, log texts, directory names
	 * and format names by index.
	 */
	private static final String[] table;
	
	public MutablePoint3d getOrigin()
	{
		return this.origin;
	}
	
	public void setOrigin(MutablePoint3d origin)
	{
		this.origin = origin;
	}
	
	private double getScale()
	{
		return this.scale;
	}
	
	/**
	 * The tiles directory is outputDir/baseName. The map subdirectory and the descriptor are
	 * placed inside it.
	 */
	public Path getTileDir()
	{
		return this.outputDir.resolve(getName());
	}
	
	public Path getTargetPath()
	{
		return getTileDir().resolve(Attribute.FILE_NAMES.nameFor(getName(), true));
	}
	
	protected ImageTiler()
	{
		this.fileSuffix = table[23];
	}
	
	/**
	 * requireNonNull makes a missing argument fail here with a NullPointerException, rather than
	 * later when paths are resolved.
	 */
	public ImageTiler(int pageNumber, @TypeUseAnnotation String baseName, @TypeUseAnnotation ColorScheme settings, @TypeUseAnnotation File sourceFile, @TypeUseAnnotation Path outputDir)
	{
		this.pageNumber = pageNumber;
		this.baseName = Objects.requireNonNull(baseName);
		this.sourceFile = Objects.requireNonNull(sourceFile);
		this.outputDir = Objects.requireNonNull(outputDir);
		this.settings = Objects.requireNonNull(settings);
	}
	
	/**
	 * Takes every value from the project. The colour scheme is UHD or PANO depending on isUhd, and
	 * the output directory is the parent of the project path. minWidth is set equal to maxSide
	 * (4096), so maps are at least 4096 wide. A null log keeps the default.
	 */
	public ImageTiler(@TypeUseAnnotation Attribute project, @TypeUseMarker Log2 log)
	{
		this(project.getIndex(), project.getBaseName(), project.isUhd() ? ColorScheme.UHD : ColorScheme.PANO, project.getImagePath().toFile(), project.getProjectPath().getParent());
		this.project = project;
		this.keywords = Attribute.keywordsOf(project);
		this.wrapEdges = true;
		this.saveScaled = false;
		this.maxSide = 4096;
		this.minWidth = this.maxSide;
		if(log != null) {
			this.log = log;
		}
		setOrigin(project.getInitialOrigin());
	}
	
	/**
	 * Used with processImage. sourceFile is only resolved to name outputs and is never read. The
	 * headless flag is read before any field is assigned. pageNumber and settings keep their
	 * defaults.
	 */
	public ImageTiler(@TypeUseAnnotation Attribute project, @TypeUseAnnotation BufferedImage sourceImage, Path outputDir, String fileName)
	{
		boolean graphical = isGraphical();
		this.project = project;
		this.sourceImage = sourceImage;
		this.outputDir = outputDir;
		this.baseName = project.getSourceName();
		this.sourceFile = outputDir.resolve(fileName).toFile();
		this.axisX = project.getAxisX();
		this.axisY = project.getAxisY();
		this.axisZ = project.getAxisZ();
		this.origin = project.getOrigin();
		if(!graphical) {
			// Outside graphical mode, Settings4.load receives a new array of five null slots.
			Settings4.load(new Settings4[5]);
		}
	}
	
	/**
	 * Captures the headless flag first. When Settings4.current() is null, the shared static flag
	 * is flipped to the opposite of that captured value, which affects every instance.
	 */
	public ImageTiler(@TypeUseAnnotation DownloadSlot progress, @TypeUseAnnotation Path outputDir)
	{
		boolean wasHeadless = isHeadless();
		this.progress = Objects.requireNonNull(progress);
		this.pageNumber = progress.getPageNumber();
		this.baseName = progress.getName();
		this.outputDir = Objects.requireNonNull(outputDir);
		this.settings = progress.getColorScheme();
		// An empty tag here, while the other constructors leave fileTag null. Both are passed
		// unchanged to Container2.tilePath.
		this.fileTag = "";
		this.sourceFile = this.progress.getFile();
		if(Settings4.current() == null) {
			setHeadless(!wasHeadless);
		}
	}
	
	public String getFileBaseName()
	{
		return FilenameUtils.getBaseName(this.sourceFile.getName());
	}
	
	public String getName()
	{
		return this.baseName;
	}
	
	protected @TypeUseMarker Dimension readDimensions()
	{
		return ImageUtil.readDimensions(this.sourceFile);
	}
	
	/**
	 * Returns at once for a null task. Without checkLast the new value is the task's current
	 * percent plus increment. With checkLast it is base plus increment, and the increment is added
	 * twice in headless mode. Example: the task is at 20 and the increment is 0.8, so 20.8
	 * truncates to 20 and nothing is written. With an increment of -1 the task drops to 19.
	 * Storage and the optional DownloadSlot are updated only when the integer part changes.
	 */
	final void updateProgress(ProgressTask task, boolean checkLast, float base, float increment, String action)
	{
		boolean headless = isHeadless();
		if(task == null) {
			return;
		}
		int task2percent = task.getPercent();
		float percent = task2percent;
		if(checkLast) {
			percent = base + increment;
			if(headless) {
				percent += increment;
			}
		}
		else {
			percent += increment;
		}
		if(task2percent != (int)percent) {
			int newPercent = (int)percent;
			task.getStorage().setProgressValue(newPercent);
			if(this.progress != null) {
				this.progress.setProgress(newPercent);
				if(action != null) {
					this.progress.setStatus(action);
				}
			}
		}
	}
	
	/**
	 * Returns the decoded image, or null on any failure. A null region reads the whole first
	 * image. Otherwise only that rectangle is decoded.
	 */
	public BufferedImage readRegion(ProgressTask task, float maxPercent, Rectangle region, boolean ceiling)
	{
		BufferedImage bi = null;
		// Reset before reading. The read listener created below is given this tiler.
		this.lastPercent = (task != null? task.getPercent(): 0);
		try(FileInputStream is = new FileInputStream(this.sourceFile))
		{
			// The reader is chosen by the upper-cased file extension. When no reader matches,
			// next() throws, the outer catch logs it and null is returned.
			ImageReader reader = ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(this.sourceFile.toString()).toUpperCase()).next();
			reader.setInput(ImageIO.createImageInputStream(is), false);
			reader.addIIOReadProgressListener(new ImageReadLogger(this, maxPercent, task, ceiling, reader));
			if(region == null) {
				bi = reader.read(0);
			}
			else {
				ImageReadParam param = reader.getDefaultReadParam();
				param.setSourceRegion(region);
				// A failed region read is only logged at debug level. bi stays null, but the
				// reader is still cleaned up below.
				try {
					bi = reader.read(0, param);
				}
				catch(Exception e) {
					Log.LOG.debug(Log.describe(e));
				}
			}
			// The ImageInputStream wrapping the file stream is closed explicitly.
			// try-with-resources closes only the FileInputStream.
			reader.removeAllIIOReadProgressListeners();
			if(reader.getInput() != null)
			{
				if(reader.getInput() instanceof ImageInputStream) {
					((ImageInputStream) reader.getInput()).close();
				}
			}
			reader.dispose();
		}
		catch(Exception e) {
			Log.LOG.error(Log.describe(e));
			return null;
		}
		return bi;
	}
	
	/**
	 * Seven contiguous bands from 0 to 100 percent. Only the fifth band (30 to 70) has a third
	 * argument, 50. process uses them as the child bands of a new Task under the root tracker.
	 */
	public static ProgressNode[] defaultBands()
	{
		return new ProgressNode[] {
			new ProgressNode(0, 1),
			new ProgressNode(1, 14),
			new ProgressNode(14, 20),
			new ProgressNode(20, 30),
			new ProgressNode(30, 70, 50),
			new ProgressNode(70, 85),
			new ProgressNode(85, 100),
		};
	}
	
	/**
	 * Returns false when the dimensions or the pixels cannot be read, and true otherwise. The
	 * progress shares 0.01, 0.14, 0.05, 0.10 and 0.69 are fractions of what remains above the
	 * task's starting percent.
	 */
	public boolean process(@TypeUseAnnotation ProgressTask task)
	{
		Task tracker = task.getTask();
		boolean headless = isHeadless();
		Task progressTask = null;
		if(tracker != null)
		{
			ProgressNode parent = tracker.getNode();
			if(parent != null) {
				ProgressNode root = parent.getTracker().getParentTracker();
				if(root == null) {
					root = parent;
				}
				progressTask = new Task(root, defaultBands());
			}
		}
		float readPartialProgress = 0.01F;
		float readFullProgress = 0.14F;
		float edgeProgress = 0.05F;
		float scaleProgress = 0.10F;
		float tileProgress = 0.69F;
		float last = (task != null? task.getPercent(): 0);
		// Example: a task starting at 20 gives opposite = 80, so the partial-read step adds 0.8
		// and the edge step adds 4.
		float opposite = 100 - last;
		updateProgress(task, false, 0, opposite * readPartialProgress, table[46]);
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[6]));
		}
		Dimension originalSize = readDimensions();
		// The size is handed to the project before the null check below, so the project can
		// receive null.
		if(this.project != null) {
			this.project.getImageInfo().setSize(originalSize);
		}
		if(originalSize == null)
		{
			String message = table[4] + this.sourceFile;
			this.log.error(message);
			// An increment of -1 moves the task back one percent to mark the failure.
			updateProgress(task, false, 0, -1, message);
			return false;
		}
		BufferedImage mainImage = null;
		// readFullProgress is passed to the readers as their maxPercent.
		if(originalSize.width >= this.maxWidth) {
			mainImage = readSplit(task, readFullProgress, originalSize, null);
		}
		else {
			mainImage = readScaled(task, readFullProgress, null);
		}
		if(mainImage == null) {
			return false;
		}
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[34]));
		}
		Path dir = getTileDir();
		FileUtils2.ensureDirectory(dir);
		Path mapDir = dir.resolve(table[10]);
		FileUtils2.ensureDirectory(mapDir);
		int imageWidth = originalSize.width;
		int imageHeight = originalSize.height;
		Dimension realSize = new Dimension(originalSize);
		if(this.saveScaled)
		{
			Log.LOG.debug(table[24]);
			BufferedImage preview = ImageUtil.resize(mainImage, this.maxSide, this.maxSide / 2);
			Log.LOG.debug(table[45]);
			boolean previewResult = ImageUtil.write(preview, mapDir.resolve(this.baseName + this.fileSuffix + this.progress.getFormat().getExtension()), ImageFormat.JPG);
			Log.LOG.debug(table[26] + previewResult);
			preview = null;
		}
		updateProgress(task, false, 0, opposite * edgeProgress, table[12]);
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[53]));
		}
		// Example with pageSize 1024 and border 0: rawTileSize is 1024. A 5000-pixel-high source
		// gives tY = 4 and tileRows = 8, so newW = 8192 and newH = 4096.
		int rawTileSize = pageSize - 2 * border;
		int tY = imageHeight / rawTileSize;
		this.tileRows = 2 * tY;
		int newW = rawTileSize * this.tileRows;
		// The height is always forced to half the width, so a source that is not 2:1 is stretched.
		int newH = newW / 2;
		if(newW != imageWidth)
		{
			log.info(table[28]);
			BufferedImage newImg = ImageUtil.resize(mainImage, newW, newH);
			Log.LOG.debug(table[11]);
			mainImage = newImg;
			// Collection is requested before and after the explicit gc so that the pre-resize
			// image can be reclaimed before tiling.
			MemoryUtil.collect(true);
			Runtime r = Runtime.getRuntime();
			r.freeMemory();
			r.gc();
			Log.LOG.debug(table[37]);
			MemoryUtil.collect(true);
			imageWidth = newW;
			imageHeight = newH;
			realSize.setSize(imageWidth, imageHeight);
		}
		updateProgress(task, false, 0, opposite * scaleProgress, table[13]);
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[5]));
		}
		BufferedImage leftEdge = null;
		BufferedImage rightEdge = null;
		if(this.wrapEdges)
		{
			if(border != 0) {
				// Edge strips are border columns wide. The right strip starts at imageWidth - 1 -
				// border. writeTile copies from them to fill the wrapped margins of the outermost
				// columns.
				leftEdge = ImageUtil.crop(mainImage, 0, 0, border, imageHeight);
			}
			if(border != 0) {
				rightEdge = ImageUtil.crop(mainImage, imageWidth - 1 - border, 0, border, imageHeight);
			}
			BufferedImage paddedLeft = null;
			if(leftEdge != null) {
				paddedLeft = ImageUtil.copy(leftEdge);
			}
			BufferedImage paddedRight = null;
			if(rightEdge != null) {
				paddedRight = ImageUtil.copy(rightEdge);
			}
			Log.LOG.debug(table[31]);
			this.lastPercent = (task != null? task.getPercent(): 0);
			opposite = 100 - this.lastPercent;
			float filegroup = 0;
			int progressStep = 0;
			// One tile per column and row: tileRows across times tY down. The example above gives
			// 8 * 4 = 32 tiles.
			int numTiles = this.tileRows * tY;
			ProgressTracker progressFile = null;
			if(progressTask != null)
			{
				ProgressNode node = progressTask.getNode();
				progressFile = node.getTracker();
				node.getTracker().setTotal(numTiles);
			}
			// In headless mode the first tile is written before the tile count is checked
			for(int tileNum = 0; (headless && tileNum == 0) || tileNum < numTiles; tileNum++)
			{
				writeTile(mainImage, border, this.tileRows, tY, tileNum, mapDir, this.fileTag, table[10], getName(), paddedLeft, paddedRight);
				// Integer percent of tiles done, scaled into the 69 percent tile share. Example:
				// tile 16 of 32 gives 50, so filegroup is 34.5. From a lastPercent of 30 that
				// reports 64, or 99 in headless mode, where the increment is added twice.
				progressStep = ((tileNum * 100) / numTiles);
				filegroup = 0.69F * progressStep;
				updateProgress(task, true, this.lastPercent, filegroup, table[49] + tileNum + "");
				if(progressFile != null) {
					progressFile.setStatus(new TextItem(String.format(table[50], tileNum + 1, numTiles)));
				}
			}
		}
		updateProgress(task, false, 0, opposite * scaleProgress, table[47]);
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[29]));
		}
		// Example with unitWidth 128: eight tileRows give 1024. A source 8192 wide is above
		// minWidth 4096, so the map width stays 1024, is raised to 4096, and the map height is
		// 2048.
		int maxMapSize = unitWidth * this.tileRows;
		if(originalSize.width <= this.minWidth) {
			maxMapSize = originalSize.width;
		}
		if(maxMapSize < this.minWidth) {
			maxMapSize = this.minWidth;
		}
		int mapHeight = maxMapSize / 2;
		MemoryUtil.collect(true);
		log.info(table[19]);
		BufferedImage newMap = ImageUtil.resize(mainImage, maxMapSize, mapHeight);
		this.log.info(table[1]);
		// The full-size image is dropped before collection, so only the map copy remains in
		// memory.
		mainImage = null;
		MemoryUtil.collect(true);
		Runtime r = Runtime.getRuntime();
		r.freeMemory();
		r.gc();
		Log.LOG.debug(table[37]);
		MemoryUtil.collect(true);
		// The map is resized again with gap as the filter argument before it is written.
		BufferedImage mapImage = ImageUtil.resizeFiltered(newMap, maxMapSize, mapHeight, gap);
		File mapFile = mapDir.resolve(FileNames.forFile(this.sourceFile).name(Clock.fileName(DisplayMode2.COLOR_Z, this.baseName, true), true)).toFile();
		boolean mapResult = ImageUtil.write(mapImage, mapFile, ImageFormat.forFile(mapFile));
		this.log.info(table[26] + mapResult);
		// shift and mapPath are fixed at 0 and the empty string, and are stored as they are.
		int shift = 0;
		String mapPath = "";
		// The world matrix is stored on the project unchanged. The descriptor below gets it after
		// CoordinateSystemUtil.convert.
		Matrix4Double worldMatrix = TransformUtil.toMatrix(this.axisX, this.axisY, this.axisZ, this.origin);
		if(this.project != null)
		{
			this.project.setTransform(worldMatrix);
			ImageInfo timeline = this.project.getImageInfo();
			timeline.setOriginalSize(originalSize);
			timeline.setSize(realSize);
			timeline.setName(this.baseName);
			timeline.setTileRows(this.tileRows);
			timeline.setBorder(border);
			timeline.setScale(this.scale);
			timeline.setShift(shift);
			this.project.setTiled(true);
			timeline.setFormat(table[8]);
			this.project.setOffset(this.offset);
			this.project.setQuality(this.quality);
			this.project.setAlpha(this.alpha);
			this.project.setSubject(this.subject);
			this.project.setCreator(new TypedValue(this.creator, Path.class));
			this.project.setCreated(this.created);
			this.project.setFileBaseName(getFileBaseName());
			this.project.getProperties().put(table[17], (Object) table[42]);
			this.project.setModified(false);
		}
		// The descriptor is written without a project, or with one in headless mode
		if(this.project == null || headless)
		{
			Matrix4Double newWorldMatrix = CoordinateSystemUtil.convert(worldMatrix);
			ImageProcessor.writeDescriptor(this.pageNumber, Preset.UHD, dir.resolve(Attribute.FILE_NAMES.nameFor(getName(), false)), getName(), newWorldMatrix, originalSize, realSize, this.tileRows, border, this.scale, shift, true, mapPath, table[8], this.offset, this.quality, this.alpha, this.subject, this.creator, this.rotation, this.keywords, this.created,
			null, this.settings, getFileBaseName(), FormatVersion.UNDEFINED,
			null);
		}
		// An increment of 100 on top of lastPercent pushes the reported value to at least 100.
		updateProgress(task, true, this.lastPercent, 100, table[48]);
		if(progressTask != null) {
			progressTask.setStatus(new TextItem(table[36]));
		}
		return true;
	}
	
	/**
	 * Same pipeline as process, but without progress reporting and starting from sourceImage. It
	 * returns false when no image was supplied. With a project in graphical mode it stops after
	 * updating the project. In every other case it writes the descriptor.
	 */
	public boolean processImage()
	{
		boolean graphical = isGraphical();
		if(this.sourceImage == null) {
			return false;
		}
		Dimension originalSize = new Dimension(this.sourceImage.getWidth(), this.sourceImage.getHeight());
		if(this.project != null) {
			this.project.getImageInfo().setSize(originalSize);
		}
		BufferedImage image = this.sourceImage;
		if(image == null) {
			return false;
		}
		Path dir = getTileDir();
		FileUtils2.ensureDirectory(dir);
		// Unlike process, the map directory name comes from table[39], while writeTile is still
		// given table[10].
		Path mapDir = dir.resolve(table[39]);
		FileUtils2.ensureDirectory(mapDir);
		int imageWidth = originalSize.width;
		int imageHeight = originalSize.height;
		Dimension realSize = new Dimension(originalSize);
		if(this.saveScaled)
		{
			Log.LOG.debug(table[30]);
			BufferedImage preview = ImageUtil.resize(image, this.maxSide, this.maxSide / 2);
			Log.LOG.debug(table[7]);
			boolean previewResult = ImageUtil.write(preview, mapDir.resolve(this.baseName + this.fileSuffix + this.progress.getFormat().getExtension()), ImageFormat.JPG);
			Log.LOG.debug(table[15] + previewResult);
			preview = null;
		}
		int rawTileSize = pageSize - 2 * border;
		int tY = imageHeight / rawTileSize;
		this.tileRows = 2 * tY;
		int newW = rawTileSize * this.tileRows;
		int newH = newW / 2;
		if(newW != imageWidth)
		{
			BufferedImage newImg = ImageUtil.resize(image, newW, newH);
			Log.LOG.debug(table[3]);
			image = newImg;
			MemoryUtil.collect(true);
			Runtime r = Runtime.getRuntime();
			r.freeMemory();
			r.gc();
			Log.LOG.debug(table[2]);
			MemoryUtil.collect(true);
			imageWidth = newW;
			imageHeight = newH;
			realSize.setSize(imageWidth, imageHeight);
		}
		BufferedImage leftEdge = null;
		BufferedImage rightEdge = null;
		if(this.wrapEdges)
		{
			if(border != 0) {
				leftEdge = ImageUtil.crop(image, 0, 0, border, imageHeight);
			}
			if(border != 0) {
				rightEdge = ImageUtil.crop(image, imageWidth - 1 - border, 0, border, imageHeight);
			}
			BufferedImage paddedLeft = null;
			if(leftEdge != null) {
				paddedLeft = ImageUtil.copy(leftEdge);
			}
			BufferedImage paddedRight = null;
			if(rightEdge != null) {
				paddedRight = ImageUtil.copy(rightEdge);
			}
			Log.LOG.debug(table[35]);
			int numTiles = this.tileRows * tY;
			// In headless mode the first tile is written before the tile count is checked
			for(int tileNum = 0; (!graphical && tileNum == 0) || tileNum < numTiles; tileNum++) {
				writeTile(image, border, this.tileRows, tY, tileNum, mapDir, this.fileTag, table[10], getName(), paddedLeft, paddedRight);
			}
		}
		int maxMapSize = unitWidth * this.tileRows;
		if(originalSize.width <= this.minWidth) {
			maxMapSize = originalSize.width;
		}
		if(maxMapSize < this.minWidth) {
			maxMapSize = this.minWidth;
		}
		int mapHeight = maxMapSize / 2;
		MemoryUtil.collect(true);
		BufferedImage newMap = ImageUtil.resize(image, maxMapSize, mapHeight);
		image = null;
		MemoryUtil.collect(true);
		Runtime r = Runtime.getRuntime();
		r.freeMemory();
		r.gc();
		Log.LOG.debug(table[37]);
		MemoryUtil.collect(true);
		BufferedImage mapImage = ImageUtil.resizeFiltered(newMap, maxMapSize, mapHeight, gap);
		File mapFile = mapDir.resolve(FileNames.forFile(this.sourceFile).name(Clock.fileName(DisplayMode2.COLOR_Z, this.baseName, true), true)).toFile();
		boolean mapResult = ImageUtil.write(mapImage, mapFile, ImageFormat.forFile(mapFile));
		this.log.info(table[26] + mapResult);
		int shift = 0;
		String mapPath = "";
		Matrix4Double worldMatrix = TransformUtil.toMatrix(this.axisX, this.axisY, this.axisZ, this.origin);
		if(this.project != null)
		{
			this.project.setTransform(worldMatrix);
			ImageInfo timeline = this.project.getImageInfo();
			timeline.setOriginalSize(originalSize);
			timeline.setSize(realSize);
			timeline.setName(this.baseName);
			timeline.setTileRows(this.tileRows);
			timeline.setBorder(border);
			timeline.setScale(this.scale);
			timeline.setShift(shift);
			this.project.setTiled(true);
			// The project records table[44] as the format, while the descriptor below uses
			// table[8].
			timeline.setFormat(table[44]);
			this.project.setOffset(this.offset);
			this.project.setQuality(this.quality);
			this.project.setAlpha(this.alpha);
			this.project.setSubject(this.subject);
			this.project.setCreator(new TypedValue(this.creator, Path.class));
			this.project.setCreated(this.created);
			this.project.setFileBaseName(getFileBaseName());
			this.project.getProperties().put(table[32], (Object) table[51]);
			this.project.setModified(false);
			if(graphical) {
				return true;
			}
		}
		Matrix4Double newWorldMatrix = CoordinateSystemUtil.convert(worldMatrix);
		ImageProcessor.writeDescriptor(this.pageNumber, Preset.UHD, dir.resolve(Attribute.FILE_NAMES.nameFor(getName(), false)), getName(), newWorldMatrix, originalSize, realSize, this.tileRows, border, this.scale, shift, true, mapPath, table[8], this.offset, this.quality, this.alpha, this.subject, this.creator, this.rotation, this.keywords, this.created,
		null, this.settings, getFileBaseName(), FormatVersion.UNDEFINED,
		null);
		return true;
	}
	
	/**
	 * Reads the whole source through readRegion, logs the outcome and returns null on failure.
	 */
	public BufferedImage readScaled(ProgressTask task, float maxPercent, BufferedImage buffer)
	{
		BufferedImage image = null;
		try
		{
			image = readRegion(task, maxPercent, null, false);
			if(image != null) {
				this.log.info(table[40] + getFileBaseName());
				return image;
			}
		}
		catch(Exception e) {
			Log.LOG.error(Log.describe(e));
		}
		this.log.error(table[38] + getFileBaseName());
		return null;
	}
	
	/**
	 * Reads the left and right halves as separate regions so that neither decode needs the full
	 * width at once. Example: w = 40001 gives halfW = 20000, so the halves are 20000 and 20001
	 * columns wide. Each half read uses the same maxPercent.
	 */
	@Deprecated
	public BufferedImage readSplit(ProgressTask task, float maxPercent, Dimension originalSize, BufferedImage buffer)
	{
		BufferedImage image = null;
		try
		{
			int w = originalSize.width;
			int h = originalSize.height;
			int halfW = (int)(w * 0.5);
			Rectangle region = null;
			region = new Rectangle(0, 0, halfW, h);
			Log.LOG.info(table[52]);
			BufferedImage left = readRegion(task, maxPercent, region, false);
			if(left == null)
			{
				this.log.error(table[0]);
				return null;
			}
			MemoryUtil.collect(true);
			region = new Rectangle(halfW, 0, w - halfW, h);
			Log.LOG.debug(table[33]);
			BufferedImage right = readRegion(task, maxPercent, region, false);
			if(right == null)
			{
				this.log.error(table[25]);
				return null;
			}
			MemoryUtil.collect(true);
			Log.LOG.debug(table[16]);
			// Image type 1 is BufferedImage.TYPE_INT_RGB. The SRC composite replaces destination
			// pixels instead of blending them.
			BufferedImage base = new BufferedImage(w, h, 1);
			MemoryUtil.collect(true);
			Graphics2D graphics = base.createGraphics();
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1));
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			Log.LOG.debug(table[14]);
			graphics.drawImage(left, 0, 0, halfW, h, null);
			MemoryUtil.collect(true);
			Log.LOG.debug(table[20]);
			graphics.drawImage(right, halfW, 0, w - halfW, h, null);
			MemoryUtil.collect(true);
			graphics.dispose();
			graphics = null;
			right = null;
			Log.LOG.debug(table[41]);
			MemoryUtil.collect(true);
			image = base;
			base = null;
			Runtime r = Runtime.getRuntime();
			r.freeMemory();
			r.gc();
			Log.LOG.debug(table[37]);
			MemoryUtil.collect(true);
			return image;
		}
		catch(Exception e) {
			// Any exception while composing the halves is logged and null is returned.
			this.log.error(table[54] + getFileBaseName());
			return null;
		}
	}
	
	/**
	 * Writes tile fileNum as a JPEG. tileRows is the number of tiles across and tileCols the
	 * number down. tY counts columns from the right edge and tX counts rows from the bottom.
	 * Example: width 8192 and tileRows 8 give unitWidth 1024. fileNum 9 gives tX 1 and tY 1, so
	 * rawX = 6144 and rawY = 2048. fileNum 0 is the bottom-right tile.
	 */
	public void writeTile(BufferedImage src, int border, final int tileRows, int tileCols, final int fileNum, Path outputDir, String fileTag, String mapDir, String baseName, BufferedImage leftEdge, BufferedImage rightEdge)
	{
		int type = src.getType();
		// This local shadows the static unitWidth and is derived from the actual image width.
		int unitWidth = src.getWidth() / tileRows;
		int tX = fileNum / tileRows;
		int tY = fileNum - tileRows * tX;
		int rawX = (tileRows - 1 - tY) * unitWidth;
		int rawY = (tileCols - 1 - tX) * unitWidth;
		int borderedSize = unitWidth + 2 * border;
		boolean reverse = false;
		boolean overflow = false;
		String edgePosition = "";
		boolean hasBorder = border != 0;
		Rectangle clipRegion;
		// The clip grows by border on each side except where that would leave the image. The
		// leftmost column (tY = tileRows-1) starts at rawX and the rightmost (tY = 0) is narrowed.
		// The top row (tX = tileCols-1) starts at rawY and the bottom row (tX = 0) is shortened.
		if(hasBorder)
		{
			if(tY == tileRows - 1)
			{
				edgePosition = table[18];
				overflow = true;
				if(tX == tileCols - 1) {
					clipRegion = new Rectangle(rawX, rawY, borderedSize - border, borderedSize);
				}
				else if(tX == 0) {
					clipRegion = new Rectangle(rawX, rawY - border, borderedSize - border, borderedSize - border);
					// reverse marks bottom-row tiles, whose clip is shorter than the tile and so
					// must be placed into a full-size image.
					reverse = true;
				}
				else {
					clipRegion = new Rectangle(rawX, rawY - border, borderedSize - border, borderedSize);
				}
			}
			else if(tY == 0)
			{
				edgePosition = table[21];
				overflow = true;
				if(tX == tileCols - 1) {
					clipRegion = new Rectangle(rawX - border, rawY, borderedSize - border, borderedSize);
				}
				else if(tX == 0) {
					clipRegion = new Rectangle(rawX - border, rawY - border, borderedSize - border, borderedSize - border);
					reverse = true;
				}
				else {
					clipRegion = new Rectangle(rawX - border, rawY - border, borderedSize - border, borderedSize);
				}
			}
			else
			{
				overflow = false;
				if(tX == tileCols - 1) {
					clipRegion = new Rectangle(rawX - border, rawY, borderedSize, borderedSize);
				}
				else if(tX == 0) {
					clipRegion = new Rectangle(rawX - border, rawY - border, borderedSize, borderedSize - border);
					reverse = true;
				}
				else {
					clipRegion = new Rectangle(rawX - border, rawY - border, borderedSize, borderedSize);
				}
			}
		}
		else
		{
			// Without a border the clip is exactly the unitWidth square at the raw position.
			clipRegion = new Rectangle(rawX, rawY, borderedSize, borderedSize);
			overflow = false;
			reverse = false;
		}
		BufferedImage buffer = ImageUtil.crop(src, clipRegion.x, clipRegion.y, clipRegion.width, clipRegion.height);
		buffer = ImageUtil.copy(buffer);
		BufferedImage mainWrap = null;
		// Interior tiles keep the cropped copy as it is. Edge tiles are rebuilt at the full
		// bordered size, with the cropped pixels placed at x = border when the position matches
		// table[43], and at x = 0 otherwise.
		if(!overflow && !reverse) {
			mainWrap = buffer;
		}
		else
		{
			Object mainBuffer = ImageUtil.getPixels(buffer);
			mainWrap = new BufferedImage(borderedSize, borderedSize, type);
			int x;
			if(edgePosition.equals(table[43])) {
				x = border;
			}
			else {
				x = 0;
			}
			mainWrap.getRaster().setDataElements(x, 0, buffer.getWidth(), buffer.getHeight(), mainBuffer);
			// The wrap strip starts at the same row as the clip: rawY - border, or rawY on the top
			// row. It is shortened on the bottom row to match.
			int y = rawY - border;
			if(tX == tileCols - 1) {
				y = rawY;
			}
			int height = borderedSize;
			if(tX == 0) {
				height = borderedSize - border;
			}
			BufferedImage wrapRegion = null;
			int wrapX = 0;
			// The edge position is matched by hash code first, then by value
			switch(edgePosition.hashCode())
			{
			case 2332679:
				if(edgePosition.equals(table[43])) {
					wrapRegion = ImageUtil.crop(rightEdge, 0, y, border, height);
					wrapX = 0;
				}
				break;
			case 77974012:
				if(edgePosition.equals(table[22])) {
					wrapRegion = ImageUtil.crop(leftEdge, 0, y, border, height);
					wrapX = borderedSize - border;
				}
				break;
			default:
				break;
			}
			if(wrapRegion != null)
			{
				Object wrapBuffer = ImageUtil.getPixels(wrapRegion);
				mainWrap.getRaster().setDataElements(wrapX, 0, border, height, wrapBuffer);
			}
		}
		// The tile file name is built from the row and column indexes, the directory arguments and
		// the base name.
		ImageUtil.write(mainWrap, Container2.tilePath(tX, tY, outputDir, fileTag, mapDir, baseName, DisplayMode2.DEFAULT_MIPMAP).toFile(), ImageFormat.JPG);
	}
	
	/**
	 * Counts steps per instance and logs the running total.
	 */
	public void nextStep()
	{
		this.stepCount += 1;
		Log.LOG.info(table[27] + this.stepCount);
	}
	
	/**
	 * Shared by all instances and set to false at class initialization. process and processImage
	 * read it once at the start.
	 */
	private static boolean headless;
	
	public static void setHeadless(boolean value)
	{
		headless = value;
	}
	
	public static boolean isHeadless()
	{
		return headless;
	}
	
	public static boolean isGraphical()
	{
		return !headless;
	}
	
	static
	{
		// Decodes the string table
		String[] decoded = new String[55];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = ' ';
		int index = -1;
		setHeadless(false);
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); table = decoded; } else
		decode:
		while(true)
		{
			// Each pass walks the data in chunks whose length is the character just before the
			// chunk. Every character is XORed with the pass key combined with a mask chosen by its
			// position modulo 7. The result is interned into the next slot of decoded. The first
			// pass uses key 71 and the second pass key 53. When the second pass runs out of data,
			// the table is published and the four layout fields are assigned.
			int key = 71;
			index++;
			String chunk = data.substring(index, index + chunkLength);
			int part = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int pos = 0;
				do
				{
					int mask;
					switch(pos % 7)
					{
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 58;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 110;
						break;
					}
					chars[pos] = (char)(chars[pos] ^ (key ^ mask));
					pos++;
				}
				while(pos < chars.length);
				String value = new String(chars).intern();
				decoded[count++] = value;
				index += chunkLength;
				// part is -1 during the first pass and 0 during the second, which alone ends the
				// loop.
				if(part == 0)
				{
					if(index < dataLength) {
						chunkLength = data.charAt(index);
					}
					else {
						table = decoded;
						border = 0;
						gap = 0;
						pageSize = 1024;
						unitWidth = 128;
						break decode;
					}
				}
				else
				{
					if(index < dataLength) {
						chunkLength = data.charAt(index);
						continue decode;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\u0013';
					index = -1;
				}
				key = 53;
				index++;
				chunk = data.substring(index, index + chunkLength);
				part = 0;
			}
		}
	}
}
