package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for DOM elements: reading the text of child elements and attributes, finding children,
 * adding elements.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/** The first child element named {@code name}, or null. */
	public static Element findFirstElement(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e && name.equals(e.getTagName())) {
				return e;
			}
		}
		return null;
	}

	/** The text of the first child element named {@code name}; "" when there is none. */
	public static String getText(Element parent, String name) {
		Element child = findFirstElement(parent, name);
		return child == null ? "" : child.getTextContent();
	}

	/** The text of the first child element named {@code name}, or null when there is none. */
	public static String readValue(Element parent, String name) {
		Element child = findFirstElement(parent, name);
		return child == null ? null : child.getTextContent().trim();
	}

	/** The value of an attribute; "" when it is not set. */
	public static String getAttribute(Element element, String name) {
		return element == null ? "" : element.getAttribute(name);
	}

	/** The descendant element whose id attribute is {@code id}, or null. */
	public static Element findChildByAttribute(Element parent, String id) {
		if (parent == null) {
			return null;
		}
		NodeList all = parent.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (id.equals(e.getAttribute("id"))) {
				return e;
			}
		}
		return null;
	}

	/** Adds a child element named {@code name} holding {@code text}. */
	public static Element addElementWithText(Element parent, String name, String text) {
		Element child = parent.getOwnerDocument().createElement(name);
		if (text != null && !text.isEmpty()) {
			child.setTextContent(text);
		}
		parent.appendChild(child);
		return child;
	}

	/** The nodes of a node list as a list. */
	public static List<Node> asNodeList(NodeList nodes) {
		List<Node> list = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i));
		}
		return list;
	}
}
