package unnamed;

import java.io.IOException;

/**
 * An I/O error met while walking through the files of an archive in a stream; its cause is the
 * error.
 */
public class WalkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WalkException(IOException cause) {
		super(cause);
	}
}
