package unnamed;

/**
 * The context of a tree of nodes ({@link Node3}): what the tree belongs to and is read through, such
 * as the point cloud whose tiles it holds. Each node hands its context down to its children; the
 * nodes ask for it with {@link Node3#getContext()} and take it as the kind of context they know.
 */
public interface Candidate2 {
}
