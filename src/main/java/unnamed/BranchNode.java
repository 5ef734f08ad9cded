package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * A node of the tree a rule script is parsed into. Condition nodes ({@link PredicateNode}) hold
 * the statements that apply when their condition holds; statement nodes ({@link WrappedNode})
 * are the leaves that the rules' users act on.
 */
public abstract class BranchNode {

	private final BranchNode parent;
	private final List<BranchNode> children = new ArrayList<>();

	protected BranchNode(BranchNode parent) {
		this.parent = parent;
	}

	/** A new, empty node of the same kind. */
	public abstract BranchNode createNode();

	/** Whether the node's condition holds for the accessor. */
	protected abstract boolean matches(Accessor accessor);

	public BranchNode getParent() {
		return parent;
	}

	/** The child nodes (statement nodes give their arguments with their own getChildren()). */
	public List<BranchNode> getChildNodes() {
		return Collections.unmodifiableList(children);
	}

	/** The number of ancestors of the node. */
	public int getDepth() {
		int depth = 0;
		for (BranchNode node = parent; node != null; node = node.getParent()) {
			depth++;
		}
		return depth;
	}

	/** Adds the node as the last child. */
	public AddResult addChild(BranchNode child) {
		return unsupported(child, children.size());
	}

	/**
	 * Inserts the node among the children at the index. Kinds of nodes that hold no children
	 * refuse it.
	 */
	public AddResult unsupported(BranchNode node, int index) {
		if (node == null) {
			return AddResult.FAIL;
		}
		if (children.contains(node)) {
			return AddResult.SKIP;
		}
		children.add(Math.max(0, Math.min(index, children.size())), node);
		return AddResult.SUCCESS;
	}

	public boolean removeChild(BranchNode child) {
		return children.remove(child);
	}

	/**
	 * Hands the statement nodes that apply to the accessor to the consumer, in script order: the
	 * statements below a condition apply when it holds; an {@link Mode#ELSE} condition holds only
	 * when the conditions before it in its chain did not. A null accessor visits every statement.
	 *
	 * @return whether any statement was handed to the consumer
	 */
	public boolean visitChildren(Consumer<BranchNode> consumer, Accessor accessor) {
		boolean visited = false;
		boolean chainMatched = false;
		for (BranchNode child : new ArrayList<>(children)) {
			if (child instanceof PredicateNode) {
				PredicateNode condition = (PredicateNode) child;
				boolean applies;
				if (accessor == null) {
					applies = true;
				} else if (condition.kind == Mode.ELSE) {
					applies = !chainMatched && condition.matches(accessor);
					chainMatched |= applies;
				} else {
					applies = condition.matches(accessor);
					chainMatched = applies;
				}
				if (applies) {
					visited |= condition.visitChildren(consumer, accessor);
				}
			} else {
				consumer.accept(child);
				visited = true;
			}
		}
		return visited;
	}
}
