/*
 * Builds a tree of nodes. Each node holds an optional primary TransferableNode entry, a list of
 * further entries and a list of child nodes. CopyOnWriteArrayList backs both lists, so reset,
 * clone, the find methods and dump iterate over snapshots while other code may add or remove
 * elements. The tree can be deep-copied, searched by reference identity of the wrapped
 * MenuProvider, turned into a TreeTableRowNode tree, or written as indented text lines. countNodes
 * computes its total once and keeps it for later calls.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneNode {
  private TransferableNode entry = null;
  private List<SceneNode> children = null;
  private List<TransferableNode> entries = null;
  /**
   * A value of -1 means countNodes has not computed the total yet.
   */
  private int cachedCount = -1;
  private static final String[] labels;

  public TransferableNode getEntry() {
    return entry;
  }

  public List<TransferableNode> getEntries() {
    return entries;
  }

  public List<SceneNode> getChildren() {
    return children;
  }

  public SceneNode() {
    children = new CopyOnWriteArrayList<>();
    entries = new CopyOnWriteArrayList<>();
  }

  /**
   * Clears the primary entry and the entries throughout the subtree, but keeps every child node in
   * place.
   */
  public void reset() {
    this.entry = null;
    if (this.entries != null) {
      this.entries.clear();
    }
    if (this.children != null) {
      for (Iterator<SceneNode> it = this.children.iterator(); it.hasNext(); ) {
        SceneNode child = it.next();
        if (child == null) continue;
        child.reset();
      }
    }
  }

  public void setEntry(TransferableNode t) {
    this.entry = t;
  }

  public void addEntry(TransferableNode t) {
    if (t == null) {
      return;
    }
    this.entries.add(t);
  }

  public void removeEntry(TransferableNode t) {
    if (this.entries.contains(t)) {
      this.entries.remove(t);
    }
  }

  public void clearEntries() {
    this.entries.clear();
  }

  public void clearChildren() {
    this.children.clear();
  }

  public void addChild(SceneNode t) {
    if (t == null) {
      return;
    }
    this.children.add(t);
  }

  public void addChildAt(int index, SceneNode t) {
    if (t == null) {
      return;
    }
    // List.add(index, ...) throws IndexOutOfBoundsException for an index outside 0..size.
    this.children.add(index, t);
  }

  public void removeChild(SceneNode t) {
    if (this.children.contains(t)) {
      this.children.remove(t);
    }
  }

  @Override
  public SceneNode clone() {
    SceneNode result = new SceneNode();
    result.setEntry(this.entry);
    if (this.entries != null) {
      for (Iterator<TransferableNode> it = this.entries.iterator(); it.hasNext(); ) {
        TransferableNode e = it.next();
        if (e == null) continue;
        result.addEntry(e.clone());
      }
    }
    if (this.children != null) {
      for (Iterator<SceneNode> it = this.children.iterator(); it.hasNext(); ) {
        SceneNode child = it.next();
        if (child == null) continue;
        result.addChild(child.clone());
      }
    }
    return result;
  }

  /**
   * Compares values by reference and never checks this node's own primary entry. A child whose
   * primary entry wraps the value makes this parent the result, not the child. A child with no
   * primary entry matches a null value. For example, if parent P has child C whose entry wraps v,
   * P.findByValue(v) returns P.
   */
  public SceneNode findByValue(Object value) {
    for (Iterator<TransferableNode> it = this.entries.iterator(); it.hasNext(); ) {
      TransferableNode et = it.next();
      if (et != null) {
        if (et.getNode() == value) return this;
      }
    }
    for (Iterator<SceneNode> it = this.children.iterator(); it.hasNext(); ) {
      SceneNode node = it.next();
      if (node != null) {
        // a matching child entry yields the node that holds the child
        if (node.getEntry() != null) {
          if (node.getEntry().getNode() == value) {
            return this;
          }
        } else if (value == null) {
          return this;
        }
        SceneNode result = node.findByValue(value);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * Unlike findByValue, a child whose primary entry matches is returned itself. Children without a
   * primary entry are skipped together with their whole subtrees.
   */
  public SceneNode findByNode(MenuProvider et) {
    if (getEntry() != null && getEntry().getNode() == et) return this;
    for (Iterator<TransferableNode> it = this.entries.iterator(); it.hasNext(); ) {
      TransferableNode e = it.next();
      if (e != null) {
        if (e.getNode() == et) return this;
      }
    }
    for (Iterator<SceneNode> it = this.children.iterator(); it.hasNext(); ) {
      SceneNode node = it.next();
      if (node != null && node.getEntry() != null) {
        if (node.getEntry().getNode() == et) {
          return node;
        }
        SceneNode result = node.findByNode(et);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  public TreeTableRowNode toTree(String[] columnNames) {
    // The root row wraps this node's entry, which may be null. One leaf row follows for each
    // entry, null entries included, then one subtree for each child.
    TreeTableRowNode result = new TreeTableRowNode(getEntry(), columnNames);
    for (Iterator<TransferableNode> it = getEntries().iterator(); it.hasNext(); ) {
      TransferableNode e = it.next();
      result.add(new TreeTableRowNode(e, columnNames));
    }
    for (Iterator<SceneNode> it = getChildren().iterator(); it.hasNext(); ) {
      TreeTableRowNode node = it.next().toTree(columnNames);
      if (node != null) {
        result.add(node);
      }
    }
    return result;
  }

  /**
   * Adds the number of entries, the number of direct children and each child's own count, so
   * primary entries are never counted. Example: a node with 2 entries and 1 child, where the child
   * has 3 entries and no children, gives 3 for the child and 2+1+3=6 for the node.
   */
  public synchronized int countNodes() {
    if (this.cachedCount == -1) {
      int n = 0;
      n += (this.entries != null) ? this.entries.size() : 0;
      n += (this.children != null) ? this.children.size() : 0;
      Iterator<SceneNode> it = this.children.iterator();
      while (true) {
        if (!it.hasNext()) break;
        SceneNode node = it.next();
        if (node == null) continue;
        n += node.countNodes();
      }
      this.cachedCount = n;
    }
    return this.cachedCount;
  }

  public int getCachedCount() {
    return this.cachedCount;
  }

  /**
   * Appends one line per node, indented by level spaces. A node without a primary entry writes a
   * single fixed line and stops, so its entries and children are left out. Any exception from
   * evaluate, including a null result, is replaced by a fallback label.
   */
  public void dump(List<String> result, boolean includeEntries, int level) {
    int indentSize = 3;
    String indent = "";
    for (int i = 0; i < level; indent = indent + " ", i++) {}
    if (this.entry == null) {
      result.add(indent + labels[1]);
      return;
    }
    String entryValue = "";
    try {
      Object obj = this.entry.evaluate(labels[0]);
      entryValue = obj.toString();
    } catch (Exception ex) {
      entryValue = labels[2];
    }
    result.add(indent + entryValue);
    // Entry lines get 3 more spaces than their node, and children are dumped with level + 3.
    for (int i = 0; i < indentSize; indent = indent + " ", i++) {}
    if (includeEntries && !CollectionUtil.isEmpty(this.entries)) {
      for (Iterator<TransferableNode> it = this.entries.iterator(); it.hasNext(); ) {
        TransferableNode e = it.next();
        if (e == null) continue;
        String s = "";
        try {
          Object obj = e.evaluate(labels[5]);
          s = obj.toString();
        } catch (Exception ex) {
          s = labels[3];
        }
        result.add(indent + labels[4] + s);
      }
    }
    if (CollectionUtil.isEmpty(this.children)) {
      return;
    }
    for (Iterator<SceneNode> it = this.children.iterator(); it.hasNext(); ) {
      SceneNode child = it.next();
      if (child == null) continue;
      child.dump(result, includeEntries, level + indentSize);
    }
  }

  // Decodes the length-prefixed obfuscated strings packed into one literal.
  private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
    if (packed.isEmpty()) { java.util.Arrays.fill(out, index, out.length, ""); return out.length; }
    int length = firstLength;
    int pos = 0;
    while (true) {
      char[] c = packed.substring(pos, pos + length).toCharArray();
      for (short i = -1; ++i < c.length; c[i] = ((char) (c[i] ^ (key ^ ((i % 7 == 0) ? 72 : ((i % 7 == 1) ? 39 : ((i % 7 == 2) ? 56 : ((i % 7 == 3) ? 57 : ((i % 7 == 4) ? 15 : ((i % 7 == 5) ? 119 : 34)))))))))) {}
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
    String[] _labels = new String[6];
    // The two chained calls fill one array: the second starts at the index returned by the first.
    int _index = unpack("", 4, 30, _labels, 0);
    unpack("", 9, 48, _labels, _index);
    labels = _labels;
  }
}
