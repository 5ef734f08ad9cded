package unnamed;

import geometry.MutablePoint3d;

/**
 * Per-window runtime state.
 */
public class ViewState {

	// -- Structural anchors --

	/** Back-reference to the owning document, if any. */
	public Document2 owner = null;

	/** Back-reference to the active event listener, if any. */
	public ClickEvent listener = null;

	// -- Navigation --

	/** Current focus point. */
	private MutablePoint3d focus = null;

	public MutablePoint3d getFocus() {
		return this.focus;
	}

	/**
	 * True whenever a focus point is set, whatever its coordinates.
	 */
	public boolean hasFocus() {
		if (this.focus != null)
			return true;
		return false;
	}

	public void setFocus(MutablePoint3d focus) {
		this.focus = focus;
	}

	// -- Dirty tracking --

	public boolean dirty = false;

	// -- Visibility toggles --

	public boolean hidden = false;

	public boolean locked = false;

	public boolean selected = false;

	public boolean expanded = false;

	public boolean enabled = false;

	/** Generic checked/marked flag. */
	public boolean checked = false;

	// -- Bounds --

	/** Two bound values; not cleared by {@link #reset()}. */
	public int[] bounds = new int[2];

	// -- Metadata --

	/** Attached data. */
	public Object data = null;

	public boolean modified = false;

	/** Label text. */
	public String label = null;

	// -- Editing --

	/** Current cursor position. */
	public MutablePoint3d cursor = null;

	/**
	 * Clears every field except bounds, so bounds survive a reset.
	 */
	public void reset() {
		this.owner = null;
		this.listener = null;
		this.focus = null;
		this.dirty = false;
		this.hidden = false;
		this.locked = false;
		this.selected = false;
		this.expanded = false;
		this.enabled = false;
		this.checked = false;
		this.data = null;
		this.modified = false;
		this.label = null;
		this.cursor = null;
	}

}
