package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.zip.GZIPOutputStream;

import geometry.MutablePoint3f;
import geometry.Tuple3Distance;

/**
 * The binary form of a model as the program writes it: the number of its items, then each item
 * in its binary form ({@link Item2#serialize}, read back by {@link PageLoader}); and the text
 * and binary forms of single points.
 */
public final class ModelSerializer {

	private ModelSerializer() {
	}

	/**
	 * The binary form of the items of the source (a container of items, or a single item).
	 *
	 * @param compress whether the form is compressed with GZIP
	 * @return the bytes, or null when they could not be written (the failure is logged)
	 */
	public static byte[] serialize(Document2 source, boolean withChildren, boolean invert, String compiler, Path target,
			String name, Change kind, String sessionId, String tag, AppContext context, boolean strict,
			BiConsumer<Float, String> progress, boolean compress, boolean keepTemp, boolean dryRun) {
		List<Item2> items = collect(source, withChildren);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			OutputStream sink = compress ? new GZIPOutputStream(bytes) : bytes;
			try (DataOutputStream out = new DataOutputStream(sink)) {
				writeItems(out, items, progress);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			Log.error(e, String.valueOf(name));
			return null;
		}
	}

	/** The binary form of the item's items (not compressed). */
	public static byte[] serialize(Item3 item, boolean withChildren, boolean invert, boolean compress, String tempDir,
			String formatName) {
		return serialize(item, withChildren, invert, null, null, formatName, null, null, null, null, false, null,
				compress, false, false);
	}

	/**
	 * Writes the binary form of the item's items to the file, replacing it.
	 */
	public static void write(Item3 item, File file) throws IOException {
		Path parent = file.getAbsoluteFile().toPath().getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file.toPath()))) {
			writeItems(out, collect(item, true), null);
		}
	}

	/** Ends an export to the directory: notes in the log what was written there. */
	public static void finishExport(Document2 source, File target) {
		Log.info(String.valueOf(target));
	}

	/**
	 * Writes the binary form of the node's item to the target file on a worker thread.
	 *
	 * @return the result of the export: {@link Resolution#FILEOK} with the file written, or
	 *         {@link Resolution#ERROR}
	 */
	public static CompletableFuture<TaskResult> exportAsync(File target, String fileName, File tempDirectory,
			ItemNode<?> node, String exportKey, long lastModified, AppConfig config, Object settings,
			Object preferences, String title, String note, BiConsumer<Float, String> progress, String options) {
		return CompletableFuture.supplyAsync(() -> {
			TaskResult result = new TaskResult();
			try {
				if (progress != null) {
					progress.accept(0f, fileName);
				}
				write(node.item(), target);
				result.setFile(target);
				result.setStatus(Resolution.FILEOK);
				if (progress != null) {
					progress.accept(100f, fileName);
				}
			} catch (IOException | RuntimeException e) {
				result.setStatus(Resolution.ERROR);
				result.getReporter().error(String.valueOf(target) + ": " + e.getMessage());
			}
			return result;
		});
	}

	/** The point in its text form: its coordinates separated by blanks. */
	public static String write(MutablePoint3f point) {
		return formatPoint(point);
	}

	/** Same as {@link #write(MutablePoint3f)}. */
	public static String formatPoint(MutablePoint3f point) {
		return String.format(Locale.ROOT, "%s %s %s", point.x, point.y, point.z);
	}

	/**
	 * The point written in the text; when the context is a point the text is relative to, that
	 * point is added.
	 *
	 * @throws NumberFormatException when the text does not hold three numbers
	 */
	public static MutablePoint3f read(String text, Object context) {
		String[] parts = text.trim().split("[\\s,;]+");
		if (parts.length < 3) {
			throw new NumberFormatException(text);
		}
		MutablePoint3f point = new MutablePoint3f(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
				Float.parseFloat(parts[2]));
		if (context instanceof MutablePoint3f) {
			MutablePoint3f origin = (MutablePoint3f) context;
			point.x += origin.x;
			point.y += origin.y;
			point.z += origin.z;
		}
		return point;
	}

	/** Same as {@link #read(String, Object)}. */
	public static Tuple3Distance parsePoint(String text, Object context) {
		return read(text, context);
	}

	/** Writes the point's coordinates to the stream. */
	public static void writePoint(MutablePoint3f point, Object context, DataOutputStream out) throws IOException {
		out.writeFloat(point.x);
		out.writeFloat(point.y);
		out.writeFloat(point.z);
	}

	/** Reads coordinates written by {@link #writePoint} into the point. */
	public static void readPoint(DataInputStream in, String data, Object context, MutablePoint3f point)
			throws IOException {
		point.x = in.readFloat();
		point.y = in.readFloat();
		point.z = in.readFloat();
	}

	private static List<Item2> collect(Document2 source, boolean withChildren) {
		List<Item2> items = new ArrayList<>();
		if (source instanceof Item2) {
			items.add((Item2) source);
		} else if (source instanceof Item3) {
			Item3 container = (Item3) source;
			if (withChildren) {
				container.visitAll(items::add);
			} else {
				container.forEachItem(items::add);
			}
		}
		return items;
	}

	private static void writeItems(DataOutputStream out, List<Item2> items, BiConsumer<Float, String> progress)
			throws IOException {
		out.writeInt(items.size());
		StateWriter writer = new StateWriter();
		writer.setStream(out);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).serialize(writer);
			if (progress != null) {
				progress.accept(100f * (i + 1) / items.size(), items.get(i).getName());
			}
		}
		out.flush();
	}
}
