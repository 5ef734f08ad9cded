/*
 * Reads data straight from the owning resource's file path and reports that owner's metadata, both
 * looked up again on every call.
 */
package app.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.Change;

class FileStreamSource implements StreamSource{

	final BaseResource owner;
	
	FileStreamSource(BaseResource owner) {this.owner=owner;}
	
	@Override
	public InputStream openData() throws IOException {
		return Files.newInputStream(owner.path);
	}

	@Override
	public Change getMetadata() {
		return owner.getMetadata();
	}
}
