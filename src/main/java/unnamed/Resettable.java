package unnamed;

/**
 * State that can be put back to its defaults.
 */
public interface Resettable {
	/** Puts the state back to its defaults. */
	void reset();
}
