/*
 * Reads an XML element into a name, a label and a list of ElementItem objects, each item parsed by
 * its own parseElement. The two attribute names and the item tag name come from the static
 * tagNames table, which unpack fills once when the class loads. parseElement must run before
 * getItems, because items stays null until then and Collections.unmodifiableList throws
 * NullPointerException on null.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementDescriptor {
  private String name = null;
  private String label = null;
  private List<ElementItem> items = null;
  private static final String[] tagNames;

  public String getName() {
    return this.name;
  }

  public String getLabel() {
    return this.label;
  }

  public List<ElementItem> getItems() {
    return Collections.unmodifiableList(this.items);
  }

  @Override
  public String toString() {
    // Returns the label passed through Messages when there is one, otherwise the name, and null
    // only when both are missing.
    return getLabel() == null && getName() == null
        ? null
        : getLabel() != null ? (new Messages(getLabel())).toString() : getName();
  }

  public void parseElement(Element node) {
    this.name = XmlUtil.getAttribute(node, tagNames[2]);
    this.label = XmlUtil.getAttribute(node, tagNames[1]);
    this.items = new LinkedList<>();
    // getElementsByTagName matches descendants at any depth, not only direct children. Each call
    // replaces the previous item list.
    NodeList list = node.getElementsByTagName(tagNames[0]);
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      ElementItem item = new ElementItem();
      item.parseElement((Element) child);
      this.items.add(item);
    }
  }

  // Decodes the length-prefixed obfuscated strings packed into one literal.
  private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
    if (packed.isEmpty()) {
    	java.util.Arrays.fill(out, index, out.length, "");
    	return out.length;
    }
    int length = firstLength;
    int pos = 0;
    while (true) {
      // Takes the next chunk of the current length. Each char is XORed with key combined with one
      // of seven constants, chosen by the char's position modulo 7. The char after a chunk gives
      // the next chunk's length. The returned index lets calls be chained.
      char[] c = packed.substring(pos, pos + length).toCharArray();
      for (short i = -1; ++i < c.length; c[i] = ((char) (c[i] ^ (key ^ ((i % 7 == 0) ? 32 : ((i % 7 == 1) ? 72 : ((i % 7 == 2) ? 70 : ((i % 7 == 3) ? 36 : ((i % 7 == 4) ? 55 : ((i % 7 == 5) ? 80 : 16)))))))))) {}
      out[index++] = new String(c).intern();
      pos += length;
      if (pos >= packed.length()) {
        return index;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }

  static {
    String[] _tagNames = new String[3];
    unpack("", 18, 117, _tagNames, 0);
    tagNames = _tagNames;
  }
}
