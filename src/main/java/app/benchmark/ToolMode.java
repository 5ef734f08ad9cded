package app.benchmark;

/**
 * The analysis tools of the 3D view; at most one is active.
 */
public enum ToolMode {
	CLASHES, DEMOLITION;

	private static volatile ToolMode active;

	/** Makes this tool the active one. */
	public void activate() {
		active = this;
	}

	/** Whether this tool is the active one. */
	public boolean isEnabled() {
		return active == this;
	}

	/** The key the canvas knows this tool by. */
	public String getKey() {
		return name();
	}
}
