package unnamed;

/**
 * Thrown when a block is already locked by another user.
 */
public class LockException extends Exception {

	private static final long serialVersionUID = 1L;
}
