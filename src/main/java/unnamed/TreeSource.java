package unnamed;

/**
 * Where the tree of a schedule window takes its nodes from.
 */
public interface TreeSource {
}
