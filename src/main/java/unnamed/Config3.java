package unnamed;

public enum Config3 {
	OCTREE_LEGACY, OCTREE_V1;

	/** The suffix of tile files of this format: a dot and the name in lower case. */
	public String getExtension() {
		return '.' + name().toLowerCase();
	}
}
