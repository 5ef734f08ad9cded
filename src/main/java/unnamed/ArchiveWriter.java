package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A data output stream that tells how many bytes it has written.
 */
public class ArchiveWriter extends DataOutputStream {

	public ArchiveWriter(OutputStream out) {
		super(out);
	}

	/** The number of bytes written so far. */
	public long position() {
		return written;
	}
}
