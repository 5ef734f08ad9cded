package unnamed;

/**
 * The element of the model an {@link EventItem} stands for.
 */
public interface EventElement extends MenuProvider {
}
