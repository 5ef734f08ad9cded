/*
 * Profiler subclass whose timing calls are all no-ops.
 */
package unnamed;

/**
 * A timer group which records no data.
 */
class DefaultTimerGroup extends Profiler {

	DefaultTimerGroup(String string, int capacity) {
		super(string, capacity);
	}

	@Override
	public TimingScope begin(long times) {
		return closer;
	}

	@Override
	public void end() {

	}

	@Override
	public TimingScope beginSynchronized(long times) {
		// Unlike begin, which returns the shared closer, this allocates a new no-op scope on each
		// call.
		return new NoopScope();
	}
}
