package unnamed;

import java.util.EventListener;

/**
 * Listener for {@link ConnectionPair} and {@link Event2} notifications.
 */
public interface EventSink extends EventListener {

	/**
	 * Every callback is abstract here; implement EventAdapter instead to get no-op defaults.
	 */
	void onLifecycle(ConnectionPair ev);

	void onAction(Event2 ev);

	void onBegin(Event2 ev);

	void onEnd(Event2 ev);

	void onChange(Event2 ev);

	void onClose(Event2 ev);

	void onSelect(Event2 ev);

	void onRelease(Event2 ev);

}
