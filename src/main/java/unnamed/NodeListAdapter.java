package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node list kept in memory, behind a {@link NodeListView}: it starts empty and holds the nodes
 * added to it, in order.
 */
final class NodeListAdapter implements NodeList {
	final NodeListView owner;
	private final List<Node> nodes = new ArrayList<>();

	NodeListAdapter(NodeListView owner) {
		this.owner = owner;
	}

	void add(Node node) {
		nodes.add(node);
	}

	@Override
	public Node item(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	@Override
	public int getLength() {
		return nodes.size();
	}
}
