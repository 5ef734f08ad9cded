package filter;

import geometry.CalibrationEntry;
import geometry.Matrix4;
import geometry.Matrix4Double;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import unnamed.CampaignItem;
import unnamed.ChangeMode;
import unnamed.ClImageProcessor;
import unnamed.ColorScheme;
import unnamed.Document3;
import unnamed.ImageResult;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.Log2;
import unnamed.Payload;

/**
 * The import of a panorama image at a location of a catalog: where it is placed (transform), how
 * it is shown (mode), the size it is rendered at (format), its name, description and output
 * folder, and the state and result of the job.
 */
public class ImportSession {

	private final CampaignItem catalog;
	private Matrix4Double transform;
	private ColorScheme mode;
	private CalibrationEntry format;
	private String name;
	private boolean automatic;
	private final boolean locked;
	private String description = "";
	private Path output;
	private CampaignItem location;
	private final List<Path> paths = new ArrayList<>();
	private ClImageProcessor processor;
	private volatile int state;
	private volatile Payload payload = Payload.UNKNOWN;

	private ImportSession(CampaignItem catalog, Matrix4Double transform, ColorScheme mode, CalibrationEntry format,
			String name, boolean automatic, boolean locked) {
		this.catalog = catalog;
		this.transform = transform;
		this.mode = mode;
		this.format = format;
		this.name = name;
		this.automatic = automatic;
		this.locked = locked;
		this.location = catalog;
	}

	public static ImportSession create(CampaignItem catalog, Matrix4Double transform, ColorScheme mode,
			CalibrationEntry format, String name, boolean automatic, boolean locked) {
		return new ImportSession(catalog, transform, mode, format, name, automatic, locked);
	}

	/** Whether the image can be imported: an equirectangular panorama, twice as wide as high. */
	public static boolean isSupported(BufferedImage image) {
		return image != null && image.getHeight() > 0 && image.getWidth() == 2 * image.getHeight();
	}

	/** Whether the session has a place and is not running. */
	public boolean isReady() {
		return transform != null && state == 0 && !locked;
	}

	/** 0 when idle, 1 while generating the preview, 2 while importing. */
	public int getState() {
		return state;
	}

	public Payload getPayload() {
		return payload;
	}

	/** Places the session, and its renderer (whose place the dialog shows), at the transform. */
	public void setTransform(Matrix4Double transform) {
		this.transform = transform;
		if (processor != null && transform != null) {
			processor.setTransform(transform);
		}
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public CalibrationEntry getFormat() {
		return format;
	}

	public void setFormat(CalibrationEntry format) {
		this.format = format;
	}

	public ColorScheme getMode() {
		return mode;
	}

	public void setMode(ColorScheme mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImportSession withDescription(String description) {
		this.description = description != null ? description : "";
		return this;
	}

	public ImportSession withOutput(String folder) {
		this.output = folder == null || folder.isEmpty() ? null : Paths.get(folder);
		return this;
	}

	/** The output folder; the working directory until one is set. */
	public Path getDirectory() {
		return output != null ? output : Paths.get("").toAbsolutePath();
	}

	/** The images imported in this session. */
	public List<Path> getPaths() {
		return paths;
	}

	public CampaignItem getLocation() {
		return location;
	}

	/** The locations the image can be placed at: the catalog's. */
	public List<CampaignItem> getLocations() {
		List<CampaignItem> list = new ArrayList<>();
		if (catalog != null) {
			list.add(catalog);
		}
		return list;
	}

	/** The renderer of the preview; null until the catalog's document can be rendered. */
	public ClImageProcessor getProcessor() {
		if (processor == null && catalog != null && catalog.getDocument() != null) {
			processor = new ClImageProcessor(new Matrix4(transform), catalog.getDocument());
		}
		return processor;
	}

	/** Renders the preview at the format in the background, telling its progress to the program log. */
	public CompletableFuture<ImageResult> generate() {
		ClImageProcessor renderer = getProcessor();
		if (renderer == null || transform == null) {
			return CompletableFuture.completedFuture(ImageResult.ofCode(Payload.UNPREPARED));
		}
		state = 1;
		return CompletableFuture.supplyAsync(() -> {
			try {
				return renderer.process(new Matrix4(transform), format, ChangeMode.DEFAULT);
			} finally {
				state = 0;
			}
		});
	}

	/**
	 * Creates the output folder (with {@code createDirs}) for the id; false when it cannot be used.
	 * Without {@code createDirs}, a folder not made yet can be used when its parent can be written
	 * (the import makes it).
	 */
	public boolean prepareOutput(boolean createDirs, String id) {
		Path folder = id == null || id.isEmpty() ? getDirectory() : getDirectory().resolve(id);
		try {
			if (createDirs) {
				Files.createDirectories(folder);
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
		Path existing = Files.exists(folder) ? folder : folder.toAbsolutePath().getParent();
		if (existing == null || !Files.isDirectory(existing) || !Files.isWritable(existing)) {
			return false;
		}
		output = folder;
		return true;
	}

	/**
	 * Writes the rendered image into the output folder for the location, in the background; the
	 * payload tells how it went. With {@code finished}, the renderer is released afterwards.
	 */
	public CompletableFuture<Void> start(ImageResult image, File source, CampaignItem at, boolean finished, Log2 log) {
		if (at != null) {
			location = at;
		}
		state = 2;
		return CompletableFuture.runAsync(() -> {
			try {
				if (image == null || image.irgb() == null) {
					payload = Payload.UNPREPARED;
					return;
				}
				String base = name != null && !name.isEmpty() ? name
						: source != null ? source.getName() : String.valueOf(System.currentTimeMillis());
				Path target = getDirectory().resolve(base + ClImageProcessor.imageFormat.getExtension());
				Files.createDirectories(getDirectory());
				ImageUtil.write(image.irgb(), target, ClImageProcessor.imageFormat);
				paths.add(target);
				payload = Payload.SUCCESS;
			} catch (IOException | RuntimeException e) {
				Log.LOG.error(Log.stackTrace(e));
				payload = Payload.EXCEPTION;
			} finally {
				state = 0;
				if (log != null) {
					log.close();
				}
				if (finished) {
					processor = null;
				}
			}
		});
	}
}
