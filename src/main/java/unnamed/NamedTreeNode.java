/*
 * TreeNode whose toString returns the label fixed at construction, and which keeps the given
 * FileRegistry in owner.
 */
package unnamed;

class NamedTreeNode extends TreeNode {
	final FileRegistry owner;
	private final String label;

	NamedTreeNode(FileRegistry owner, Object value, boolean expanded, boolean selectable, String label) {
		super(value, expanded, selectable);
		this.owner = owner;
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
