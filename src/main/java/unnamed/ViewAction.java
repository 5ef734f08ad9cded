package unnamed;

/**
 * What the camera tool of a view changes: the camera position or the screen scale.
 */
public enum ViewAction {
	CHANGE_CAMERA_POSITION, CHANGE_SCREEN_SCALE;
}
