package app.benchmark;

import unnamed.AppContext;
import unnamed.Viewport2;

/**
 * The analysis tools of the 3D view; at most one is active, and the canvases of the views know it.
 */
public enum ToolMode {
	CLASHES, DEMOLITION;

	private static volatile ToolMode active;

	/**
	 * Makes this tool the active one on the canvases of the views, or ends it when it is active
	 * already (its toggle button is deselected).
	 */
	public void activate() {
		active = active == this ? null : this;
		String key = active == null ? null : active.getKey();
		AppContext.forEachContext(context -> context.forEachView(view -> {
			if (view instanceof Viewport2 viewport && viewport.getCanvas() != null) {
				viewport.getCanvas().setActiveTool(key);
			}
		}, true));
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
