package unnamed;

import geometry.Matrix3Double;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A point cloud archive file (a header, an XML section describing its scans and the binary
 * sections the scans' columns are packed in, in checksummed pages), together with the number
 * parsing and bit helpers its readers share.
 */
public class BinaryUtil {

	/** Byte order of every binary value in the archive. */
	public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	/** Index of the chunk iteration starts from by default: the first one. */
	public static final int DEFAULT_INDEX = 0;

	/** Chunk index the animations start from by default. */
	public static final int defaultFlags = DEFAULT_INDEX;

	private static final int[] scratch = new int[1];

	/** How the binary sections are read. */
	public static final class Settings {
		/** Whether the pages end with a checksum that is skipped while reading. */
		public final boolean mode;

		Settings(boolean mode) {
			this.mode = mode;
		}
	}

	public final File file;
	public final Settings settings;
	private final Document metadata;
	private final int pageSize;
	private List<SpriteLayer> layers;
	private RandomAccessFile archive;

	private BinaryUtil(File file, boolean checksums) {
		this.file = file;
		this.settings = new Settings(checksums);
		Document document = null;
		int page = 0;
		try {
			ArchiveHeader header = ArchiveIo.readHeader(file);
			page = header.totalSize;
			document = ArchiveIo.parseXml(ArchiveIo.readData(file, header));
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(String.valueOf(file) + ' ' + Log.stackTrace(e));
		}
		this.metadata = document;
		this.pageSize = page;
	}

	/** Opens the archive; with {@code checksums}, every page ends with a checksum. */
	public static BinaryUtil open(File file, boolean checksums) {
		return new BinaryUtil(file, checksums);
	}

	public static BinaryUtil forPath(Path path, boolean checksums) {
		return open(path.toFile(), checksums);
	}

	/** The checksum table of the pages. */
	public static int[] getTable() {
		return ArchiveIo.CRC_TABLE;
	}

	/** Shared scratch state of the archive writers. */
	public static int[] getScratch() {
		return scratch;
	}

	public static int[] acquireScratch() {
		return getScratch();
	}

	/** The number in {@code text}; when it is no number, throws with {@code strict}, else logs and gives 0. */
	public static Number parseNumber(String text, String name, boolean strict) {
		String trimmed = text == null ? "" : text.trim();
		try {
			if (trimmed.indexOf('.') < 0 && trimmed.indexOf('e') < 0 && trimmed.indexOf('E') < 0) {
				return Long.parseLong(trimmed);
			}
			return Double.parseDouble(trimmed);
		} catch (NumberFormatException e) {
			if (strict) {
				throw new IllegalArgumentException(name + ' ' + trimmed, e);
			}
			Log.LOG.warn(name + ' ' + trimmed);
			return 0;
		}
	}

	public static double readDouble(String text, String name, boolean strict) {
		return parseNumber(text, name, strict).doubleValue();
	}

	public static float readFloat(String text, String name, boolean strict) {
		return parseNumber(text, name, strict).floatValue();
	}

	/** Bits needed to store every integer from {@code minimum} to {@code maximum}. */
	public static int bitsNeeded(long minimum, long maximum) {
		long range = maximum - minimum;
		if (range <= 0) {
			return 0;
		}
		return 64 - Long.numberOfLeadingZeros(range);
	}

	/** The rotation of the unit quaternion (w, x, y, z). */
	public static Matrix3Double createTransform(float w, float x, float y, float z) {
		Matrix3Double m = new Matrix3Double();
		m.m00 = 1 - 2 * (y * y + z * z);
		m.m01 = 2 * (x * y - w * z);
		m.m02 = 2 * (x * z + w * y);
		m.m10 = 2 * (x * y + w * z);
		m.m11 = 1 - 2 * (x * x + z * z);
		m.m12 = 2 * (y * z - w * x);
		m.m20 = 2 * (x * z - w * y);
		m.m21 = 2 * (y * z + w * x);
		m.m22 = 1 - 2 * (x * x + y * y);
		return m;
	}

	/** The XML section; null when the file could not be read. */
	public Document getXml() {
		return metadata;
	}

	/** Size in bytes of a page, its checksum included. */
	public int getPageSize() {
		return pageSize;
	}

	/** The archive opened for reading its binary sections. */
	public synchronized RandomAccessFile getArchive() throws IOException {
		if (archive == null) {
			archive = new RandomAccessFile(file, "r");
		}
		return archive;
	}

	/** Closes the archive if it was opened. */
	public synchronized void close() {
		if (archive != null) {
			try {
				archive.close();
			} catch (IOException e) {
				Log.LOG.error(Log.stackTrace(e));
			}
			archive = null;
		}
	}

	/**
	 * The scans of the archive: every element of the XML section that describes a column set,
	 * in document order.
	 */
	public synchronized List<SpriteLayer> getLayers() {
		if (layers == null) {
			layers = new ArrayList<>();
			if (metadata != null) {
				collect(metadata.getDocumentElement());
			}
		}
		return layers;
	}

	private void collect(Element element) {
		Node parent = element.getParentNode();
		if (parent instanceof Element) {
			try {
				layers.add(new SpriteLayer(this, element, (Element) parent, ((Element) parent).getNodeName(),
						element.getNodeName()));
				return;
			} catch (IOException | RuntimeException notALayer) {
				// not a column set: look further down
			}
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				collect((Element) children.item(i));
			}
		}
	}

	/** The first scan; null when there is none. */
	public SpriteLayer getLayer() {
		List<SpriteLayer> all = getLayers();
		return all.isEmpty() ? null : all.get(0);
	}

	/** The first scan; its bounds are the extent of the archive. */
	public SpriteLayer getMetadata() {
		return getLayer();
	}

	/** The scan of that name, or the first one. */
	public SpriteLayer readParams(String name) {
		for (SpriteLayer layer : getLayers()) {
			if (layer.getName().equals(name)) {
				return layer;
			}
		}
		return getLayer();
	}

	/** The number of points of all the scans. */
	public long length() {
		long total = 0;
		for (SpriteLayer layer : getLayers()) {
			total += layer.getDuration();
		}
		return total;
	}

	/** The points of all the scans, one scan after the other, each with its color and intensity. */
	public Iterable<Point2> points() {
		return () -> new Iterator<Point2>() {
			private final Iterator<SpriteLayer> scans = getLayers().iterator();
			private SampleIterator current;

			@Override
			public boolean hasNext() {
				while ((current == null || !current.hasNext()) && scans.hasNext()) {
					current = scans.next().createAnimation(null);
				}
				return current != null && current.hasNext();
			}

			@Override
			public Point2 next() {
				if (!hasNext()) {
					throw new java.util.NoSuchElementException();
				}
				Sample sample = current.next();
				PointRecord record = new PointRecord();
				record.setPosition((float) sample.getVector().x, (float) sample.getVector().y, (float) sample.getVector().z);
				Color color = sample.getColor();
				if (color != null) {
					record.setColorRgba(color.getRed(), color.getGreen(), color.getBlue(), 255);
				}
				if (sample.getValue() != null) {
					record.setWeight(sample.getValue().floatValue());
				}
				return record;
			}
		};
	}
}
