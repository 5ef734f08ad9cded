/*
 * Input stream over one zip entry that owns its archive: closing it closes the entry stream first
 * and then the archive.
 */
package app.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

public final class ZipEntryInputStream extends FilterInputStream {
	private final ZipFile zip;
	
	ZipEntryInputStream(Path entryPath, ZipFile zip) throws IOException {
		// A static helper is needed because the entry stream must exist before the superclass
		// constructor runs.
		super(openEntry(entryPath, zip));
		this.zip = zip;
	}

	private static InputStream openEntry(Path entryPath, ZipFile zip) throws IOException {
		return zip.getInputStream(ZipUtils.findEntry(entryPath, zip));
	}

	@Override
	public void close() throws IOException{
		super.close();
		zip.close();
	}
}
