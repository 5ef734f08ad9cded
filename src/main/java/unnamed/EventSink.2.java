package unnamed;

import java.util.EventListener;

public interface EventSink extends EventListener {
	public abstract void onLifecycle(ConnectionPair conn);

	public abstract void onAction(Event2 event);

	public abstract void onBegin(Event2 event);

	public abstract void onEnd(Event2 event);

	public abstract void onChange(Event2 event);

	public abstract void onClose(Event2 event);

	public abstract void onSelect(Event2 event);

	public abstract void onRelease(Event2 event);
}
