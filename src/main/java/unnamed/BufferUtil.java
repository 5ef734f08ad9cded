package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file of records in the little-endian layout read by {@link RecordHeader} and
 * {@link ArchiveHeader2}, and the helpers that read its pieces: 16-byte signatures, dates stored
 * as 100-nanosecond steps since 1601, and strings ended by a zero (single-byte or UTF-16).
 */
public class BufferUtil {

	/** The milliseconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_OFFSET_MILLIS = 11644473600000L;

	private final byte[] data;
	private final RecordHeader header;
	private final Map<String, String> properties = new LinkedHashMap<>();
	private Path rootPath;
	private Path file;

	private BufferUtil(byte[] data, Path file) throws IOException {
		this.data = data;
		this.file = file;
		this.header = new RecordHeader(wrap(data));
	}

	/**
	 * Reads the file.
	 *
	 * @throws IOException when it cannot be read or its header is not a record header
	 */
	public static BufferUtil open(File file) throws IOException {
		return new BufferUtil(Files.readAllBytes(file.toPath()), file.toPath());
	}

	/**
	 * Reads the file when it exists.
	 *
	 * @return null when it does not exist or cannot be read (the failure is logged)
	 */
	public static BufferUtil load(Path path) {
		if (path == null || !Files.isRegularFile(path)) {
			return null;
		}
		try {
			return open(path.toFile());
		} catch (IOException | RuntimeException e) {
			Log.warn(path + ": " + Log.describe(e));
			return null;
		}
	}

	/** The buffer over the bytes, in little-endian order. */
	public static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The date of the file's header when it starts to apply (its creation). */
	public Date getStartValue() {
		return header.getCreatedAt();
	}

	/** The date of the file's header when it ends to apply (its expiry). */
	public Date getEndValue() {
		return header.getExpiresAt();
	}

	public Path getRootPath() {
		return rootPath;
	}

	/** Sets the directory the paths of the file are taken from. */
	public void setRootPath(Path rootPath) {
		this.rootPath = rootPath;
	}

	public Path getFile() {
		return file;
	}

	public void setFile(Path file) {
		this.file = file;
	}

	/** Sets a property that goes with the file (kept beside the records, not in them). */
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * Writes the records to the path, replacing the file there.
	 *
	 * @return false when they could not be written (the failure is logged)
	 */
	public boolean write(Path target) {
		try {
			Path parent = target.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			Path temp = Files.createTempFile(parent, target.getFileName().toString(), null);
			Files.write(temp, data);
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Log.error(e, String.valueOf(target));
			return false;
		}
	}

	/** Reads the 16 bytes of a signature. */
	public static byte[] readSignature(ByteBuffer buffer) {
		byte[] signature = new byte[16];
		buffer.get(signature);
		return signature;
	}

	/**
	 * The 16 bytes of the signature with the given parts: the first three in little-endian
	 * order, the last in big-endian order.
	 */
	public static byte[] makeSignature(int first, short second, short third, long last) {
		ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(first);
		buffer.putShort(second);
		buffer.putShort(third);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putLong(last);
		return buffer.array();
	}

	/** The signature in the usual form {@code {xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}}. */
	public static String formatSignature(byte[] signature) {
		ByteBuffer buffer = wrap(signature);
		int first = buffer.getInt();
		short second = buffer.getShort();
		short third = buffer.getShort();
		StringBuilder text = new StringBuilder();
		text.append('{').append(String.format("%08X-%04X-%04X-", first, second & 0xFFFF, third & 0xFFFF));
		for (int i = 8; i < 16; i++) {
			if (i == 10) {
				text.append('-');
			}
			text.append(String.format("%02X", signature[i] & 0xFF));
		}
		return text.append('}').toString();
	}

	/** Reads a date stored as 100-nanosecond steps since 1601-01-01; 0 gives null. */
	public static Date readDate(ByteBuffer buffer) {
		long steps = buffer.getLong();
		if (steps == 0) {
			return null;
		}
		return new Date(steps / 10000L - EPOCH_OFFSET_MILLIS);
	}

	/**
	 * Reads a string ended by a zero.
	 *
	 * @param unicode whether its characters take two bytes (UTF-16), else one
	 */
	public static String readString(ByteBuffer buffer, boolean unicode) {
		int start = buffer.position();
		int end = start;
		int step = unicode ? 2 : 1;
		while (end + step <= buffer.limit()) {
			boolean zero = unicode ? buffer.getShort(end) == 0 : buffer.get(end) == 0;
			if (zero) {
				break;
			}
			end += step;
		}
		byte[] bytes = new byte[end - start];
		buffer.get(bytes);
		if (buffer.position() + step <= buffer.limit()) {
			buffer.position(buffer.position() + step);
		}
		Charset charset = unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1;
		return new String(bytes, charset);
	}
}
