package unnamed;

/**
 * The key of the single value of an accessor that holds only one value (such as a {@link ValueOption}).
 */
public interface ValueContext extends PropertyKey3 {
}
