/*
 * Pairs a SceneNode and its ItemTreeModel with an AsyncLoader, exposing that loader's tree, flag,
 * sequence and pending fields through getters that read them anew on each call.
 */
package unnamed;

class NodeContext {
	private final AsyncLoader state;
	public final SceneNode node;
	final ItemTreeModel treeModel;

	public DraggableTreeTable getTree() {
		return this.state.tree;
	}

	public boolean isSelected() {
		return this.state.flag;
	}

	NodeContext(ItemTreeModel treeModel, AsyncLoader state, SceneNode node) {
		this.treeModel = treeModel;
		this.state = state;
		this.node = node;
	}

	public int getDepth() {
		return this.state.sequence;
	}

	public LoadMode getModel() {
		return this.state.pending;
	}
}
