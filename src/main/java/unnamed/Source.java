package unnamed;

/**
 * Something whose properties can be read (an {@link Accessor}); the type of the owner of a
 * {@link ValueProvider}.
 */
public interface Source {
}
