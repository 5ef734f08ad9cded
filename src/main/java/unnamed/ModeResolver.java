package unnamed;

/**
 * Gives the share mode ({@link ShareMode} name) of a user.
 */
@FunctionalInterface
public interface ModeResolver {

	/** The name of the share mode of the user {@code ownerId}. */
	String resolve(String ownerId);
}
