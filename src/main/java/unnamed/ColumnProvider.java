package unnamed;

/**
 * The source of the tree of a time table's columns.
 */
public interface ColumnProvider {
	/** A new tree of the columns. */
	SceneNode toTree();
}
