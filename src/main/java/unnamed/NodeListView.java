/*
 * Read-only List view over a DOM NodeList, plus a stream of only its element nodes.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An {@code AbstractList} view of a {@code NodeList}.
 */
final class NodeListView
extends AbstractList<Node>
implements
RandomAccess
{
	private final NodeList nodes;

	NodeListView(final NodeList nodes)
	{
		this.nodes=nodes;
	}

	NodeListView()
	{
		this.nodes=new NodeListAdapter(this);
	}

	@Override
	public Node get(final int index)
	{
		// Reads straight through to the NodeList; nothing is copied.
		return nodes.item(index);
	}

	@Override
	public int size()
	{
		return nodes.getLength();
	}

	public Stream<Element> elements()
	{
		// Drops text, comment and other non-element nodes, keeping document order.
		return stream().filter(Element.class::isInstance).map(Element.class::cast);
	}
}
