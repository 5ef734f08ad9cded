package unnamed;

/**
 * How a property or a control may be used: editable, shown read-only, shown disabled or not shown at all.
 */
public enum AccessMode {
	ENABLED,
	READ_ONLY,
	DISABLED,
	HIDDEN;

	/** Whether a control for this mode is shown at all. */
	public boolean isVisible() {
		return this != HIDDEN;
	}

	/** Whether the value may be changed through a control in this mode. */
	public boolean isEditable() {
		return this == ENABLED;
	}
}
