package unnamed;

import org.w3c.dom.Element;

/**
 * An item of an element description ({@link ElementDescriptor}): the name of its XML element and
 * its text.
 */
public class ElementItem {

	private String name;
	private String value;

	/** Reads the item from its XML element. */
	public void parseElement(Element node) {
		this.name = node.getTagName();
		this.value = node.getTextContent() == null ? "" : node.getTextContent().trim();
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
