package unnamed;

/**
 * A change of one object of the model, sent to the {@link PayloadListener}s: what changed (its
 * {@link ChangeType}), the object it concerns, a flag and an optional payload.
 */
public class Binding {
	/** Shared buffer, unset unless a caller sets it. */
	private static int[] buffer;

	private final ChangeType config;
	private final Object handler;
	private final boolean flag;
	private final Object payload;

	public Binding(ChangeType config, Object handler, boolean flag, Object payload) {
		this.config = config;
		this.handler = handler;
		this.flag = flag;
		this.payload = payload;
	}

	public Binding(ChangeType config, Object handler) {
		this(config, handler, false, null);
	}

	/**
	 * @return what changed
	 */
	public ChangeType getConfig() {
		return config;
	}

	/**
	 * @return the object the change concerns, typed as the caller expects it
	 */
	@SuppressWarnings("unchecked")
	public <T> T getHandler() {
		return (T) handler;
	}

	public boolean isFlag() {
		return flag;
	}

	public Object getPayload() {
		return payload;
	}

	public static int[] getBuffer() {
		return buffer;
	}

	public static void setBuffer(int[] value) {
		buffer = value;
	}

	@Override
	public String toString() {
		return String.valueOf(config) + ' ' + handler;
	}
}
