package unnamed;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.SceneGraphObject;

/**
 * Reads the tags attached to the nodes of the scene: the tree node of the model a node was built for,
 * and the object (behavior, tag) a node stands for. The tags are the user data of the nodes.
 */
public final class PickTags {

	private PickTags() {
	}

	/** The tree node the node (or its nearest parent that has one) was built for, or null. */
	public static AbstractTreeNode getTreeNode(Node node) {
		for (SceneGraphObject n = node; n != null; n = parentOf(n)) {
			if (n.getUserData() instanceof AbstractTreeNode tree) {
				return tree;
			}
		}
		return null;
	}

	/** The user object of the node (or of its nearest parent that has one), or null. */
	public static Object getUserObject(Node node) {
		for (SceneGraphObject n = node; n != null; n = parentOf(n)) {
			if (n.getUserData() != null) {
				return n.getUserData();
			}
		}
		return null;
	}

	private static SceneGraphObject parentOf(SceneGraphObject object) {
		if (object instanceof Node node && !node.isLive()) {
			return node.getParent();
		}
		if (object instanceof Node node && node.getCapability(Node.ALLOW_PARENT_READ)) {
			return node.getParent();
		}
		return null;
	}
}
