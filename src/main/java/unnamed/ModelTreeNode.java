package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of tasks of a {@link ModelController}: its task (none for the root) and its
 * child nodes. The tree is copied into the rows of a table with {@link #fillTree(SceneNode)}.
 */
public class ModelTreeNode {

	private final ModelController owner;
	private BaseTask data;
	private final List<ModelTreeNode> children = new ArrayList<>();

	public ModelTreeNode(ModelController owner) {
		this.owner = owner;
	}

	public ModelController getOwner() {
		return owner;
	}

	public BaseTask getData() {
		return data;
	}

	public void setData(BaseTask data) {
		this.data = data;
	}

	public void addChild(ModelTreeNode child) {
		if (child != null) {
			children.add(child);
		}
	}

	public List<ModelTreeNode> getChildren() {
		return children;
	}

	/** Adds a row under {@code parent} for each child node, with the rows of its own children under it. */
	public void fillTree(SceneNode parent) {
		for (ModelTreeNode child : children) {
			SceneNode row = new SceneNode();
			row.setEntry(new TransferableNode(child.getData()));
			parent.addChild(row);
			child.fillTree(row);
		}
	}
}
