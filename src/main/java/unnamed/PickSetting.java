package unnamed;

/**
 * The pick settings of a canvas.
 */
public enum PickSetting {
	PICK_PRECISE;
}
