package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Text helpers: removing parts of strings and reading the text of XML child elements.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * The text with every occurrence of a character removed.
	 */
	public static String remove(@TypeUseAnnotation String text, char part) {
		return text.replace(String.valueOf(part), "");
	}

	/**
	 * The text of the first child element of that name, null when there is none.
	 */
	public static @TypeUseMarker String getText(@TypeUseAnnotation Element element, @TypeUseAnnotation String name) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	/**
	 * The number in the text of the first child element of that name; 0 when there is none or it
	 * is not a number.
	 */
	public static int getInt(@TypeUseAnnotation Element element, @TypeUseAnnotation String name) {
		String text = getText(element, name);
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The number in the text of the first child element of that name; the fallback when there is
	 * none or it is not a number.
	 */
	public static double getDouble(@TypeUseAnnotation Element element, @TypeUseAnnotation String name, double fallback) {
		String text = getText(element, name);
		if (text == null) {
			return fallback;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
