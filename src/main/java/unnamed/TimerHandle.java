package unnamed;

/**
 * A {@link TimingScope} for recording a timing event in a {@link Profiler}.
 */
final class TimerHandle implements TimingScope {

	/** the group to record the timing event */
	final Profiler group;

	/** the index of the recorded timing event within the group */
	final int index;

	/** the nanosecond timestamp when the event was started */
	final long startTime;

	/**
	 * @param group the group to record the timing event
	 * @param index the index of the recorded event within the group
	 */
	TimerHandle(Profiler group, int index) {
		this.group = group;
		this.index = index;
		// Taken at construction, so creating the handle starts the timing.
		this.startTime = System.nanoTime();
	}

	@Override
	public void close() {
		group.durations[index] = System.nanoTime() - startTime;
	}
}
