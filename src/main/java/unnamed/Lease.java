package unnamed;

/**
 * Releases its block's lock flag when closed, so use it in try-with-resources.
 */
public final class Lease implements AutoCloseable {
    final SpillableBlock owner;

    public Lease(SpillableBlock owner) {
        this.owner = owner;
    }

    @Override
    public void close() {
        this.owner.locked.set(false);
    }
}
