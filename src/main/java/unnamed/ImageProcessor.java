package unnamed;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.FormatVersion;
import geometry.Matrix4Double;

/**
 * Writes the descriptor of a panorama image: where it stands (its transform), its sizes, how it
 * is cut into tiles, and what is recorded about it, as a properties file.
 */
public final class ImageProcessor {

	private ImageProcessor() {
	}

	/**
	 * Writes the descriptor; keys are the names of the parameters, and the entries of properties
	 * are added as they are.
	 *
	 * @return whether it was written
	 */
	public static boolean writeDescriptor(int pageNumber, @TypeUseMarker Preset preset, @TypeUseAnnotation Path file, @TypeUseMarker String name,
			@TypeUseMarker Matrix4Double transform, @TypeUseMarker Dimension originalSize, @TypeUseMarker Dimension size, int tileRows, int border,
			double scale, int shift, boolean tiled, @TypeUseMarker String mapPath, @TypeUseMarker String format, int offset, int quality, int alpha,
			@TypeUseMarker String subject, @TypeUseMarker String creator, int rotation, @TypeUseMarker String keywords, @TypeUseMarker Date created,
			@TypeUseMarker Object source, @TypeUseMarker ColorScheme scheme, @TypeUseMarker String fileBaseName, @TypeUseMarker FormatVersion version,
			@TypeUseMarker PropertyBag properties) {
		Properties descriptor = new Properties();
		put(descriptor, "pageNumber", pageNumber);
		put(descriptor, "preset", preset);
		put(descriptor, "name", name);
		if (transform != null) {
			StringBuilder matrix = new StringBuilder();
			for (int row = 0; row < 4; row++) {
				for (int column = 0; column < 4; column++) {
					if (matrix.length() > 0) {
						matrix.append(' ');
					}
					matrix.append(transform.getElement(row, column));
				}
			}
			put(descriptor, "transform", matrix);
		}
		if (originalSize != null) {
			put(descriptor, "originalSize", originalSize.width + " " + originalSize.height);
		}
		if (size != null) {
			put(descriptor, "size", size.width + " " + size.height);
		}
		put(descriptor, "tileRows", tileRows);
		put(descriptor, "border", border);
		put(descriptor, "scale", scale);
		put(descriptor, "shift", shift);
		put(descriptor, "tiled", tiled);
		put(descriptor, "mapPath", mapPath);
		put(descriptor, "format", format);
		put(descriptor, "offset", offset);
		put(descriptor, "quality", quality);
		put(descriptor, "alpha", alpha);
		put(descriptor, "subject", subject);
		put(descriptor, "creator", creator);
		put(descriptor, "rotation", rotation);
		put(descriptor, "keywords", keywords);
		if (created != null) {
			put(descriptor, "created", created.getTime());
		}
		put(descriptor, "source", source);
		put(descriptor, "scheme", scheme);
		put(descriptor, "fileBaseName", fileBaseName);
		put(descriptor, "version", version);
		if (properties != null) {
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				put(descriptor, String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		try {
			Path parent = file.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			try (OutputStream out = Files.newOutputStream(file)) {
				descriptor.store(out, name);
			}
			return true;
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return false;
		}
	}

	/**
	 * Same as {@link #writeDescriptor}.
	 */
	public static boolean write(int pageNumber, @TypeUseMarker Preset preset, @TypeUseAnnotation Path file, @TypeUseMarker String name,
			@TypeUseMarker Matrix4Double transform, @TypeUseMarker Dimension originalSize, @TypeUseMarker Dimension size, int tileRows, int border,
			double scale, int shift, boolean tiled, @TypeUseMarker String mapPath, @TypeUseMarker String format, int offset, int quality, int alpha,
			@TypeUseMarker String subject, @TypeUseMarker String creator, int rotation, @TypeUseMarker String keywords, @TypeUseMarker Date created,
			@TypeUseMarker Object source, @TypeUseMarker ColorScheme scheme, @TypeUseMarker String fileBaseName, @TypeUseMarker FormatVersion version,
			@TypeUseMarker PropertyBag properties) {
		return writeDescriptor(pageNumber, preset, file, name, transform, originalSize, size, tileRows, border, scale, shift, tiled, mapPath, format,
				offset, quality, alpha, subject, creator, rotation, keywords, created, source, scheme, fileBaseName, version, properties);
	}

	private static void put(Properties descriptor, String key, @TypeUseMarker Object value) {
		if (value != null) {
			descriptor.setProperty(key, String.valueOf(value));
		}
	}
}
