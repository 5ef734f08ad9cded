/*
 * Opens a fresh archive handle for each read and passes it to a stream that closes it, so each
 * returned stream must be closed to release its archive.
 */
package app.image;

import java.io.FilterInputStream;
import java.io.IOException;

import unnamed.Change;

final class ZipEntryStreamSource implements StreamSource {
	
	final ZipEntrySource owner;
	
	ZipEntryStreamSource(ZipEntrySource owner) {
		this.owner = owner;
	}

	@Override
	public Change getMetadata() {
		return owner.getMetadata();
	}

	@Override
	public FilterInputStream openData() throws IOException {
		return new ZipEntryInputStream(owner.path, owner.zipHolder.openZipFile());
	}

}
