package unnamed;

/**
 * What a detection of a scan works on: the detection itself, its propagation, or the texturing.
 */
public enum DetectMode {
	DETECT,
	PROPAG,
	TEXTURING
}
