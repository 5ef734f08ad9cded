package unnamed;

/**
 * Stage a scan page is in.
 */
public enum Location2 {
	/** Not converted yet. */
	UNCONVERTED,
	/** Converted, raw. */
	LOC_RAW,
	/** Published. */
	PUBLISHED;
}
