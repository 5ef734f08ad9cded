package unnamed;

/**
 * The value a key refers to (see {@link KeyedValue}).
 */
public interface ValueRef {
}
