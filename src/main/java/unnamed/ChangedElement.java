package unnamed;

/**
 * An element of the model whose change is being reported: the item it concerns, in its document.
 */
public class ChangedElement {

	private final Item2 target;
	private final Document3 document;

	public ChangedElement(Item2 target, Document3 document) {
		this.target = target;
		this.document = document;
	}

	/** The item the change concerns. */
	public Item2 getTarget() {
		return target;
	}

	public Document3 getDocument() {
		return document;
	}
}
