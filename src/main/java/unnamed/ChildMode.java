package unnamed;

/**
 * How a child node is searched: among the direct children only, or depth first through the whole sub-tree.
 */
public enum ChildMode {
	CHILD_DIRECT,
	DFS
}
