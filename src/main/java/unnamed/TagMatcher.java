package unnamed;

/**
 * A test of the count stored in a record header.
 */
@FunctionalInterface
public interface TagMatcher {

	boolean matches(int count);
}
