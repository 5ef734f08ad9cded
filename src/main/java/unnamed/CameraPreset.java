package unnamed;

/**
 * The camera presets of a view.
 */
public enum CameraPreset {
	FLY, WALK, BIRDS_EYE;
}
