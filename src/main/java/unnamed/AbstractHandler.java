package unnamed;

/**
 * Abstract base which provides a no-op {@code handle} so subclasses
 * only need to override what they care about.
 */
public abstract class AbstractHandler implements ChangeListener4 {
    /**
     * Empty on purpose so subclasses override only the events they need.
     */
    @Override
    public void handle(ChangeObserver changeInfo) {
        // no-op
    }
}
