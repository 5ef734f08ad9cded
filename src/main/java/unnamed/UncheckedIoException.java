package unnamed;

/**
 * An error met while writing a tree of items, passed on unchecked; its cause is the error.
 */
public class UncheckedIoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UncheckedIoException(Throwable cause) {
		super(cause);
	}
}
