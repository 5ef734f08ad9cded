/*
 * Supplies raw data streams plus change metadata; the default openStream opens the raw data and
 * lets the metadata wrap it.
 */
package app.image;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Change;

public interface StreamSource extends StreamSupplier {

	@Override
	default InputStream openStream() throws IOException {
		return getMetadata().wrapStream(openData());
	}
	
	Change getMetadata();
	InputStream openData() throws IOException;
	
	static StreamSource fromBytes(byte[] bytes, Change metadata) {
		return new ByteStreamSource(bytes, metadata);
	}
}
