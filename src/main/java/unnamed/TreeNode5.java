package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A node of the structure of an archive file: the entry of the file it stands for (its kind and
 * range), its parent and its child nodes. The entries find the entries they are linked to through
 * the tree.
 */
public class TreeNode5 {

	private FileEntry4 entry;
	private TreeNode5 parent;
	private final List<TreeNode5> children = new ArrayList<>();

	public TreeNode5() {
	}

	public TreeNode5(FileEntry4 entry) {
		attachChild(entry);
	}

	/** A node for {@code entry} added under {@code parent}. */
	public TreeNode5(TreeNode5 parent, FileEntry4 entry) {
		this(entry);
		if (parent != null) {
			parent.addChild(this);
		}
	}

	/** The entry of the node; null for a node without one. */
	public FileEntry4 getEntry() {
		return entry;
	}

	/** Makes {@code entry} the entry of the node (none for null), in place of the former one. */
	public void attachChild(FileEntry4 entry) {
		FileEntry4 former = this.entry;
		this.entry = entry;
		if (former != null && former != entry && former.getParent() == this) {
			former.detachParent(this);
		}
		if (entry != null && entry.getParent() != this) {
			entry.setParent(this);
		}
	}

	/** The kind of the node's entry; null for a node without entry. */
	public Kind getKind() {
		return entry != null ? entry.getKind() : null;
	}

	public TreeNode5 getParent() {
		return parent;
	}

	public List<TreeNode5> getChildren() {
		return children;
	}

	public void addChild(TreeNode5 child) {
		if (child == null || child == this) {
			return;
		}
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(child);
	}

	/** Adds a node for {@code entry} under this one; returns the new node. */
	public TreeNode5 addEntry(FileEntry4 entry) {
		return new TreeNode5(this, entry);
	}

	/** Takes the node out of its parent's children. */
	public void detach() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	/** The top node of the tree. */
	public TreeNode5 getRoot() {
		TreeNode5 node = this;
		while (node.parent != null) {
			node = node.parent;
		}
		return node;
	}

	/** This node or the nearest node above it whose entry is of kind {@code kind}; null when there is none. */
	public TreeNode5 findAncestor(Kind kind) {
		for (TreeNode5 node = this; node != null; node = node.parent) {
			if (node.getKind() == kind) {
				return node;
			}
		}
		return null;
	}

	/** The entry of the top node of the tree: the one of the archive file itself. */
	public FileEntry4 getRootPayload() {
		return getRoot().getEntry();
	}

	/**
	 * The first node below this one (its children only with {@link ChildMode#CHILD_DIRECT}, all its
	 * descendants depth first with {@link ChildMode#DFS}) whose entry is of kind {@code kind}; null
	 * when there is none.
	 */
	public TreeNode5 findChild(Kind kind, ChildMode mode) {
		return findNode(node -> node.getKind() == kind, mode);
	}

	/** The entry of the first node below this one that {@code filter} accepts; null when there is none. */
	public FileEntry4 findEntry(Predicate<TreeNode5> filter, ChildMode mode) {
		TreeNode5 node = findNode(filter, mode);
		return node != null ? node.getEntry() : null;
	}

	private TreeNode5 findNode(Predicate<TreeNode5> filter, ChildMode mode) {
		for (TreeNode5 child : children) {
			if (filter.test(child)) {
				return child;
			}
			if (mode == ChildMode.DFS) {
				TreeNode5 found = child.findNode(filter, mode);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The entry of this node or of a node below it that is a {@code type}; null when there is none. */
	public <T> T find(Class<T> type) {
		if (type.isInstance(entry)) {
			return type.cast(entry);
		}
		for (TreeNode5 child : children) {
			T found = child.find(type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
