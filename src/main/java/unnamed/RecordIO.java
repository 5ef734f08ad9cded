package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import org.jogamp.java3d.loaders.IncorrectFormatException;

/**
 * Reads and writes points as text, one per line: x, y and z, then an intensity and/or red, green
 * and blue. A PTS file starts with a line holding the point count.
 */
public final class RecordIO {

	private RecordIO() {
	}

	/** The lines before the first point: a PTS file's count, a PTX scan's header (size, position, axes, transform). */
	public static int headerLines(ReadContext format) {
		return format == ReadContext.PTS ? 1 : format == ReadContext.PTX ? 10 : 0;
	}

	/** The number of lines of a text point file; -1 when it cannot be read or is no text format. */
	public static int countLines(File file, ReadContext format) {
		if (format == ReadContext.E57) {
			return -1;
		}
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			int count = 0;
			while (reader.readLine() != null) {
				count++;
			}
			return count;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return -1;
		}
	}

	private static double[] fields(String line) {
		String[] parts = line.trim().split("[\\s,;]+");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Double.parseDouble(parts[i]);
		}
		return values;
	}

	/**
	 * Fills {@code point} from one line: x y z, then intensity (4 or 7 fields) and red green blue
	 * (6 or 7 fields). Returns false for a line that holds no point.
	 */
	private static boolean fill(String line, IntersectionResult point) {
		if (line == null || line.isBlank()) {
			return false;
		}
		double[] v;
		try {
			v = fields(line);
		} catch (NumberFormatException e) {
			return false;
		}
		if (v.length < 3) {
			return false;
		}
		point.setPosition((float) v[0], (float) v[1], (float) v[2]);
		int colorAt = v.length >= 7 ? 4 : v.length == 6 ? 3 : -1;
		if (v.length == 4 || v.length >= 7) {
			point.setWeight((float) v[3]);
		}
		if (colorAt > 0) {
			point.setColorRgba((int) v[colorAt], (int) v[colorAt + 1], (int) v[colorAt + 2], 255);
		}
		return true;
	}

	/**
	 * The point of one line. A line holding no point is tolerated as the first one (a header) and
	 * gives null; later it is a format error.
	 */
	public static Point2 parseRecord(String line, boolean first) {
		MutableStyle point = new MutableStyle();
		if (fill(line, point)) {
			return point;
		}
		if (first) {
			return null;
		}
		throw new IncorrectFormatException(line);
	}

	/** Reads the next line into {@code point}; false at the end of the file. */
	public static boolean readRecord(BufferedReader reader, IntersectionResult point, boolean first) throws IOException {
		String line = reader.readLine();
		while (line != null) {
			if (fill(line, point)) {
				return true;
			}
			if (!first && !line.isBlank()) {
				throw new IncorrectFormatException(line);
			}
			line = reader.readLine();
		}
		return false;
	}

	/**
	 * Writes the points to the file in the format (a PTS file starts with the count), each moved
	 * by the transform when one is given. Returns the format and file written, or null on failure.
	 */
	public static PropertyStore write(List<Point2> points, Path file, UnaryOperator<Point2> transform, ReadContext format) {
		try (BufferedWriter out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			if (format == ReadContext.PTS) {
				out.write(Integer.toString(points.size()));
				out.newLine();
			}
			for (Point2 p : points) {
				Point2 q = transform != null ? transform.apply(p) : p;
				int rgb = q.getStyle();
				out.write(String.format(Locale.ROOT, "%f %f %f %d %d %d", q.getX(), q.getY(), q.getZ(),
						(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
				out.newLine();
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
		PropertyStore written = new PropertyStore();
		written.put(format, file);
		return written;
	}
}
