package unnamed;

/**
 * The state of the interactive tool in use in the views (the manipulator and what it holds); reset
 * drops it, so the next tool starts afresh.
 */
public final class ToolState {

	private static final ToolState INSTANCE = new ToolState();

	private Object tool;
	private Object target;

	private ToolState() {
	}

	public static ToolState getInstance() {
		return INSTANCE;
	}

	public Object getTool() {
		return tool;
	}

	public Object getTarget() {
		return target;
	}

	public void set(Object tool, Object target) {
		this.tool = tool;
		this.target = target;
	}

	public void reset() {
		this.tool = null;
		this.target = null;
	}
}
