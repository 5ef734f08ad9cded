package unnamed;

/**
 * Properties of an imported point cloud node.
 */
public enum ImportProperty implements PropertyKey3 {
	IMPORT, EXTRACT, CLEAR, IMPORTED_FILE, NUM_POINTS, HIDE_SOURCE_POINTS, PREFER_IMPORTED
}
