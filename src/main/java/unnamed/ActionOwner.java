package unnamed;

/**
 * What builds the isolation entries of the menu of a wrapped item (isolate, exclude, show all): the
 * actions of those entries keep it.
 */
public interface ActionOwner {
}
