package unnamed;

/**
 * The source of the tree of a project's objects.
 */
public interface ObjectTree {
	/** A new tree of the objects. */
	SceneNode toTree();

	/** The root of the tree of the objects. */
	default SceneNode getRoot() {
		return toTree();
	}
}
