package unnamed;

public enum Config3 {
	OCTREE_LEGACY, OCTREE_V1;
}
