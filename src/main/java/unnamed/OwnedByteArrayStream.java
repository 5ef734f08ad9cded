package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Bytes collected for one tile cache before they are appended to its file.
 */
public class OwnedByteArrayStream extends ByteArrayOutputStream {

	private final DiskCache owner;

	public OwnedByteArrayStream(DiskCache owner) {
		this.owner = owner;
	}
}
