/*
 * Resource for a path inside a zip archive reached through a loader; existence is checked by
 * opening the archive and looking up the entry, and reads go through a zip entry stream source.
 */
package app.image;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import annotations2.TypeUseAnnotation;
import unnamed.ZipUtils;

/**
 * Holds a reference to a zip archive through a {@link ZipPathLoader} 
 */
class ZipEntrySource extends BaseResource {

	public final ZipPathLoader zipHolder;
	
	protected ZipEntrySource(@TypeUseAnnotation Path path, @TypeUseAnnotation ZipPathLoader parentHolder, @TypeUseAnnotation ResourceCache cache) {
		super(path,parentHolder, path,cache);
		zipHolder=parentHolder;
	}

	@Override
	public StorageType getType() {
		return StorageType.ZIP_STREAM;
	}

	@Override
	protected synchronized StreamSource createEntry() throws IOException {
		return new ZipEntryStreamSource(this);
	}

	@Override
	public boolean exists(boolean isForced) {
		// The archive is opened for each check and closed by try-with-resources; any I/O failure
		// counts as the entry not existing.
		try (ZipFile zip = zipHolder.openZipFile()) {
			return ZipUtils.findEntry(path, zip) != null;
		} catch (IOException e) {
			return false;
		}
	}

}
