package unnamed;

/**
 * How the camera of the views is moved: turned to look at its target, or not moved at all (for
 * debugging only).
 */
public enum CameraMode {
	/** The camera looks at its target. */
	LOOKAT,
	/** The camera is not moved. */
	NOP
}
