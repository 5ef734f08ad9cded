package unnamed;

/**
 * A row of a page's tree that shows one item.
 */
public class PageNodeView implements MenuProvider {

	private final Item2 node;

	public PageNodeView(Item2 node) {
		this.node = node;
	}

	public Item2 getNode() {
		return node;
	}

	@Override
	public String toString() {
		return String.valueOf(node);
	}
}
