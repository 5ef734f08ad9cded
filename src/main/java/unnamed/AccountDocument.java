package unnamed;

/**
 * A document that belongs to an account rather than to an item; the record search saves it
 * through the store's document store.
 */
public interface AccountDocument {
}
