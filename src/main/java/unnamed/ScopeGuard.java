package unnamed;

/**
 * Holds the lock of a block until closed.
 */
public class ScopeGuard implements AutoCloseable {

	private final SpillableBlock block;

	public ScopeGuard(SpillableBlock block) {
		this.block = block;
	}

	@Override
	public void close() {
		block.locked.set(false);
	}
}
