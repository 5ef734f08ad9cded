/*
 * Serves an in-memory byte array together with its change metadata; each openData call returns a
 * fresh stream that starts at byte zero.
 */
package app.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Change;

public class ByteStreamSource implements StreamSource{
 
	private final byte[] bytes;
	private final Change metadata;
	
	ByteStreamSource(byte[] bytes, Change metadata) {
		// The array is kept by reference, so changes the caller makes to it later show up in
		// streams opened afterwards.
		this.bytes=bytes;
		this.metadata=metadata;
	}

	@Override
	public InputStream openData() throws IOException {
		return new ByteArrayInputStream(bytes);
	}

	@Override 
	public  Change getMetadata() {
		return metadata;
	}
}
