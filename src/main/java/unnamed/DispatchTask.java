package unnamed;

/**
 * The result of a dispatched task: the node of the task it reports on.
 */
public class DispatchTask {
	private final AbstractNode node;

	public DispatchTask(AbstractNode node) {
		this.node = node;
	}

	public AbstractNode getNode() {
		return node;
	}
}
