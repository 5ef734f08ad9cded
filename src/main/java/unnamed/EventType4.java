package unnamed;

/**
 * Event types dispatched to the view widgets and listeners; each type owns one bit of an event mask.
 */
public enum EventType4 implements Flag {
	EVT_TYPE_NULL,
	EVT_TYPE_MOUSE_PRESSED,
	EVT_TYPE_MOUSE_RELEASED,
	EVT_TYPE_MOUSE_ENTER,
	EVT_TYPE_MOUSE_LEAVE,
	EVT_TYPE_MOUSEPOS_CHANGE,
	EVT_TYPE_PICK,
	EVT_TYPE_ORIENT_CHANGE,
	EVT_TYPE_FOV_CHANGE,
	EVT_TYPE_HISTORY_CHANGE,
	EVT_TYPE_DEPTH_OK,
	EVT_TYPE_IMAGE_OK,
	EVT_TYPE_CALC_OK,
	EVT_TYPE_FADED_IN,
	EVT_TYPE_FINISHED,
	EVT_TYPE_OPEN,
	EVT_TYPE_CLOSE;

	/** The mask of this type together with the given ones. */
	public int combine(EventType4... others) {
		int mask = 1 << ordinal();
		for (EventType4 other : others) {
			mask |= 1 << other.ordinal();
		}
		return mask;
	}
}
