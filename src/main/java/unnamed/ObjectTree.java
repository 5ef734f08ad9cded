package unnamed;

/**
 * The source of the tree of a project's objects; the table that shows the tree is set with
 * {@link #setTable(DraggableTreeTable)}.
 */
public interface ObjectTree extends ListenerBroadcaster {
	/** A new tree of the objects. */
	SceneNode toTree();

	/** The root of the tree of the objects. */
	@Override
	default SceneNode getRoot() {
		return toTree();
	}
}
