package unnamed;

/**
 * A node of the workspace's document tree, holding one item of the document.
 */
public class DocumentNode {

	private final Object content;

	public DocumentNode(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
