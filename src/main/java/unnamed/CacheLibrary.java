package unnamed;

/**
 * A library of cached resources that an export may share between the objects it writes.
 */
public interface CacheLibrary {
}
