package unnamed;

/**
 * An event of a view, as checked by {@link Viewport2#canHandle(ViewEventType)}: the type of the event
 * it stands for. Also holds the shared state counter of the views.
 */
public final class ViewEventType {

	/** Shared state of the views, 0 unless assigned. */
	private static int state;

	private final EventType4 type;

	private ViewEventType(EventType4 type) {
		this.type = type;
	}

	/** The view event of the given event type. */
	public static ViewEventType valueOf(EventType4 type) {
		return new ViewEventType(type);
	}

	public EventType4 getType() {
		return type;
	}

	public static int currentState() {
		return state;
	}

	public static int state() {
		return state;
	}

	public static void setState(int value) {
		state = value;
	}
}
