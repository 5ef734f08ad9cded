package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Receives the points sampled on the surfaces of the items and writes them to a point file, one
 * point a line: "x y z r g b" for XYZ files; PTS files have the point count on their first line and
 * an intensity column after the coordinates. Each point is moved by the offsets given in x and y. The
 * sampling step (the spacing of the points, {@link #SPACING}) is given to the items through the sink;
 * with {@code useRandom} on the points are also moved at random by up to half a step, off the grid.
 */
public class PointSink {

	/** The spacing of the points sampled on the items, in metres. */
	public static final double SPACING = 0.1;

	private final Path path;
	private final ReadContext format;
	private final double offsetX;
	private final double offsetY;
	private final double spacing = SPACING;
	private final double jitter;
	private final Random random;
	private final List<String> lines = new ArrayList<>();
	private BufferedWriter writer;
	private long count;

	public PointSink(Path path, ReadContext format, double offsetX, double offsetY, boolean useRandom, Random random) {
		if (format == ReadContext.E57) {
			throw new IllegalArgumentException(format.displayName());
		}
		this.path = path;
		this.format = format;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.jitter = useRandom ? SPACING / 2 : 0.0;
		this.random = useRandom && random != null ? random : new Random(0L);
	}

	public double getSpacing() {
		return spacing;
	}

	public double getJitter() {
		return jitter;
	}

	public Random getRandom() {
		return random;
	}

	public long getCount() {
		return count;
	}

	/** Writes one point. */
	public synchronized void add(Point2 point) {
		int rgb = point.getStyle();
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		String line = format == ReadContext.PTS
				? String.format(Locale.ROOT, "%.6f %.6f %.6f %d %d %d %d", point.getX() + offsetX, point.getY() + offsetY, point.getZ(), 0, r, g, b)
				: String.format(Locale.ROOT, "%.6f %.6f %.6f %d %d %d", point.getX() + offsetX, point.getY() + offsetY, point.getZ(), r, g, b);
		count++;
		if (format == ReadContext.PTS) {
			// the count heads the file: the lines wait for finish()
			lines.add(line);
			return;
		}
		try {
			if (writer == null) {
				writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
			}
			writer.write(line);
			writer.newLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Completes and closes the file (an empty file when no point was written). */
	public synchronized void finish() throws IOException {
		if (writer == null) {
			writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
		}
		if (format == ReadContext.PTS) {
			writer.write(Long.toString(count));
			writer.newLine();
			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
			lines.clear();
		}
		writer.close();
	}
}
