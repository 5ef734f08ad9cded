package unnamed;

/**
 * A component that a {@link ShownListener} is registered on, to learn when it is shown.
 */
interface ShownOwner {
}
