package unnamed;

/**
 * What a detection of a scan works on.
 */
public enum DetectMode {
	TEXTURING
}
