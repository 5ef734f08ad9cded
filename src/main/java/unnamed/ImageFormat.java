package unnamed;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Image file formats the program reads and writes.
 */
public enum ImageFormat implements Change {
	PNG("png", "png", false),
	JPG("jpg", "jpeg", true);

	/** Formats tried in turn for colour images. */
	public static final ImageFormat[] JPG_IMAGE_TYPES = { JPG, PNG };
	/** Formats tried in turn for depth images, which must be lossless. */
	public static final ImageFormat[] PNG_IMAGE_TYPES = { PNG };

	private final String extension;
	private final String formatName;
	private final boolean rotation;

	ImageFormat(String extension, String formatName, boolean rotation) {
		this.extension = extension;
		this.formatName = formatName;
		this.rotation = rotation;
	}

	/**
	 * The extension with its dot, as appended to file names.
	 */
	@Override
	public String getExtension() {
		return '.' + extension;
	}

	@Override
	public String getDottedExtension() {
		return '.' + extension;
	}

	/**
	 * Same as {@link #getExtension()}.
	 */
	public String extension() {
		return getExtension();
	}

	/**
	 * The format name of the image writers.
	 */
	public String getFormatName() {
		return formatName;
	}

	/**
	 * Whether images of this format may carry an orientation that needs them turned.
	 */
	public boolean requiresRotation() {
		return rotation;
	}

	public MultiFilterFileFilter getFilter() {
		return getType();
	}

	/**
	 * The name with this format's extension, replacing its own when replace is set.
	 */
	public String toFileName(@TypeUseAnnotation String name, boolean replace) {
		return applyExtension(name, replace);
	}

	/**
	 * The path with this format's extension, replacing its own when replace is set.
	 */
	public Path resolve(@TypeUseAnnotation Path path, boolean replace) {
		return path.resolveSibling(applyExtension(path.getFileName().toString(), replace));
	}

	/**
	 * The name with this format's extension in place of its own.
	 */
	public String withExtension(@TypeUseAnnotation String name) {
		return applyExtension(name, true);
	}

	/**
	 * The format of a file name's extension, null when none matches.
	 */
	public static @TypeUseMarker ImageFormat ofName(@TypeUseMarker String name) {
		if (name == null) {
			return null;
		}
		String ext = FilenameUtils.getExtension(name).toLowerCase();
		for (ImageFormat format : values()) {
			if (format.extension.equals(ext) || format.formatName.equals(ext)) {
				return format;
			}
		}
		return null;
	}

	public static @TypeUseMarker ImageFormat of(@TypeUseMarker Path path) {
		return path == null || path.getFileName() == null ? null : ofName(path.getFileName().toString());
	}

	public static @TypeUseMarker ImageFormat forFile(@TypeUseMarker File file) {
		return file == null ? null : ofName(file.getName());
	}

	/**
	 * The format whose name a button's action command holds, null when none.
	 */
	public static @TypeUseMarker ImageFormat fromCommand(@TypeUseMarker String command) {
		for (ImageFormat format : values()) {
			if (format.toString().equals(command)) {
				return format;
			}
		}
		return null;
	}
}
