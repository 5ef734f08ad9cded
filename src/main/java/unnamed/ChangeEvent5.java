package unnamed;

import java.util.List;

/**
 * A change of the groups of a data set, sent to the group listeners: what changed, whether it is
 * a light change, the session it concerns, the root node and the items and nodes concerned.
 */
public class ChangeEvent5 {

	private final ChangeType source;
	private final boolean light;
	private Session2 owner;
	private Node3 root;
	private List<?> items;
	private List<?> nodes;

	public ChangeEvent5(ChangeType source, boolean light) {
		this.source = source;
		this.light = light;
	}

	public ChangeType getSource() {
		return source;
	}

	public boolean isLight() {
		return light;
	}

	public Session2 getOwner() {
		return owner;
	}

	public ChangeEvent5 withSession(Session2 session) {
		this.owner = session;
		return this;
	}

	public Node3 getRoot() {
		return root;
	}

	public ChangeEvent5 withRoot(Node3 root) {
		this.root = root;
		return this;
	}

	public List<?> getItems() {
		return items;
	}

	public ChangeEvent5 withItems(List<?> items) {
		this.items = items;
		return this;
	}

	public List<?> getNodes() {
		return nodes;
	}

	public ChangeEvent5 withNodes(List<?> nodes) {
		this.nodes = nodes;
		return this;
	}
}
