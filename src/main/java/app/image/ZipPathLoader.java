/*
 * Serves streams for paths inside a single zip archive, as a cache-backed factory keyed by Path.
 * Each check or load reopens the archive and scans all of its entries for one whose name, parsed
 * as a Path, equals the key. isAllowed reports whether such an entry exists. loadValue copies that
 * entry's bytes into memory and returns a stream over the copy, so the stream outlives the closed
 * archive. create wraps a key in a ZipEntrySource that points back to this loader and the given
 * cache.
 */
package app.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.CacheRegistry;
import unnamed.ImageFormat;
import unnamed.BaseCache;

/**
 * Loads from ZipEntries.
 *
 */
public final class ZipPathLoader extends BaseCache<Path, InputStream> implements Factory<Path> {

	/**
	 * The archive location is set once by the constructor, and openZipFile reopens it for every
	 * lookup.
	 */
	private Path file;
	private static final String[] messages;

	// The message table is packed as XOR-masked chunks, each chunk after the
	// first preceded by a char holding its length.
	static {
		String[] decoded = new String[3];
		String packed = "";
		int count = 0;
		int chunkLength = '\u001f';
		int pos = -1;
		// The first chunk's length is the initial chunkLength. After each chunk, the char at pos
		// gives the next chunk's length, and pos++ then steps past that char.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			decoded[count++] = decodeMessage(packed.substring(pos, pos + chunkLength));
			pos += chunkLength;
			if (pos >= packed.length()) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = decoded;
	}

	private static String decodeMessage(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// Each char is XORed with 103 and a position mask that cycles through seven values, so
		// index 8 reuses the mask of index 1.
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 88;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 28;
					break;
			}
			chars[index] ^= 103 ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public ZipPathLoader(Path file) {
		// Registers this loader with the shared cache registry, declaring Path keys and
		// InputStream values.
		super(CacheRegistry.INSTANCE, Path.class, InputStream.class);
		this.file = file;
	}

	@Override
	public Resource create(ResourceCache r, Path key,
			Object... staticParams) {
		return new ZipEntrySource(key, this, r);
	}

	public @TypeUseAnnotation ZipFile openZipFile() throws ZipException, IOException {
		// The caller owns the returned ZipFile and must close it; both callers here use
		// try-with-resources.
		return new ZipFile(file.toFile(), ZipFile.OPEN_READ);
	}

	@Override
	public String toString() {
		return messages[2] + file;
	}

	@Override
	public boolean isAllowed( @TypeUseMarker Path key) {
		// Any failure, such as an archive that is missing or unreadable, is reported as not
		// allowed rather than thrown.
		try (ZipFile openZip = openZipFile()) {
			return findEntry(key, openZip) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected @TypeUseAnnotation InputStream loadValue( Path id) throws IOException {
		try (ZipFile archive = openZipFile()) {
			ZipEntry entry = findEntry(id, archive);
			InputStream entryStream = archive.getInputStream(entry);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The format is derived from the key path and travels with the copied bytes.
			ImageFormat format = ImageFormat.of(id);
			// The whole entry must be buffered here, because the archive and entryStream close
			// when the try block exits.
			IOUtils.copy(entryStream, buffer);
			//entryStream does not need to be closed
			return StreamSource.fromBytes(buffer.toByteArray(), format).openStream();
		} catch (IllegalStateException e) {
			// Only IllegalStateException is wrapped here, with the key and archive described;
			// IOExceptions from opening or copying propagate unchanged.
			String description = describeKey(id);
			throw new IOException(messages[1] + description, e);
		}
	}

	private static @TypeUseMarker ZipEntry findEntry( Path id,
			@TypeUseAnnotation ZipFile archive) {
		// Every call scans every entry. Comparing as Paths means the key must equal the entry name
		// as the default file system parses it.
		for (ZipEntry entry : Collections.list(archive.entries())) {
			if (Paths.get(entry.getName()).equals(id)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	protected @TypeUseAnnotation String describeKey(@TypeUseAnnotation Path k) {
		// messages[0] serves as a format string, filled with the key first and then the archive
		// path.
		return String.format(messages[0], k.toString(),
				file.toString());
	}

}
