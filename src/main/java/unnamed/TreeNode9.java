package unnamed;

/**
 * A row of a reference table: one record ({@link NodeData}) of a record collection, shown with the
 * menu of a row.
 */
public class TreeNode9 implements MenuProvider {

	private final NodeData value;

	public TreeNode9(NodeData value) {
		this.value = value;
	}

	/** The record of the row. */
	public NodeData getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value != null ? String.valueOf(value) : "";
	}
}
