package unnamed;

/**
 * Thrown when a block can not be taken because another holder has it.
 */
public class CloseException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloseException() {
		super();
	}
}
