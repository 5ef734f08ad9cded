package unnamed;

public interface EventAdapter extends EventSink {
	@Override
	public default void onLifecycle(ConnectionPair pair) {
		// do nothing
	}

	@Override
	public default void onAction(Event2 event) {
		// do nothing
	}

	@Override
	public default void onBegin(Event2 event) {
		// do nothing
	}

	@Override
	public default void onEnd(Event2 event) {
		// do nothing
	}

	@Override
	public default void onChange(Event2 event) {
		// do nothing
	}

	@Override
	public default void onClose(Event2 event) {
		// do nothing
	}

	@Override
	public default void onSelect(Event2 event) {
		// do nothing
	}

	@Override
	public default void onRelease(Event2 event) {
		// do nothing
	}
}
