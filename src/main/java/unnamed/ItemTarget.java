package unnamed;

/**
 * Something an event can point to, and the members of an {@link EventGroup}.
 */
public interface ItemTarget {
}
