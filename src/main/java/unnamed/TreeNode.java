/*
 * Tree node holding a value, selectable and expanded flags, a color and a mutable list of
 * children, with a lookup of a direct child by value.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode {
	private Object value;
	private boolean selectable;
	private boolean expanded = false;
	private ArrayList<TreeNode> children = new ArrayList<>();
	private Color color;

	public TreeNode(Object value, boolean expanded, boolean selectable) {
		this.value = value;
		this.selectable = selectable;
		this.expanded = expanded;
	}

	/**
	 * Returns the live list, so children are added or removed through it.
	 */
	public List<TreeNode> getChildren() {
		return this.children;
	}

	public Object getValue() {
		return this.value;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isSelectable() {
		return this.selectable;
	}

	/**
	 * Linear scan that returns the first direct child whose value equals node, or null when node
	 * is null or nothing matches; every child needs a non-null value, since its getValue() is the
	 * receiver of equals.
	 */
	public TreeNode findChild(Object node) {
		String tag = ComponentBinder.getTag();
		if (node == null)
			return null;
		Iterator<TreeNode> iterator = this.children.iterator();
		// hasNext() is checked before every child is taken
		boolean checkNext = true;

		while(true) {
			if (checkNext) {
				if (!iterator.hasNext()) {
					return null;
				}
				checkNext = false;
				continue;
			}

			TreeNode child = iterator.next();
			if (child.getValue().equals(node)) {
				return child;
			}
			checkNext = true;
		}
	}
}
