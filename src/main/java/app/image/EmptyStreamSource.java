/*
 * Stream source with no content: each open yields a new stream over the shared empty byte array,
 * paired with the empty change marker.
 */
package app.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Change;

class EmptyStreamSource implements StreamSource {

	EmptyStreamSource() {}

	@Override
	public InputStream openData() throws IOException {
		return new ByteArrayInputStream(StreamFactory.EMPTY_BYTES);
	}

	@Override
	public Change getMetadata() {
		return Change.EMPTY;
	}

}
