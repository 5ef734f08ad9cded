/*
 * Wraps a MenuProvider so it can move through AWT data transfer under one custom flavor, whose
 * transfer data is the wrapper itself. It also evaluates named values on the wrapped node and
 * tests the node against a filter.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TransferableNode implements Transferable {
  private final MenuProvider node;
  public static final DataFlavor FLAVOR;
  public static DataFlavor[] FLAVORS;
  private ProgressTask context;

  static {
    // decodes the obfuscated flavor name
    char[] c = "".toCharArray();
    for (short i = -1; ++i < c.length; c[i] = ((char) (c[i] ^ (105 ^ ((i % 7 == 0) ? 83 : ((i % 7 == 1) ? 61 : ((i % 7 == 2) ? 15 : ((i % 7 == 3) ? 66 : ((i % 7 == 4) ? 50 : ((i % 7 == 5) ? 30 : 102)))))))))) {}
    // The flavor pairs this class with the name decoded just above, and FLAVORS lists only it.
    FLAVOR = new DataFlavor(TransferableNode.class, new String(c).intern());
    FLAVORS = new DataFlavor[] { FLAVOR };
  }

  public MenuProvider getNode() {
    return node;
  }

  public ProgressTask getContext() {
    return context;
  }

  public void setContext(ProgressTask pt) {
    context = pt;
  }

  public TransferableNode(MenuProvider node) {
    this.node = node;
  }

  public boolean hasValue() {
    // Returns the node's isHidden result, and false when no node is wrapped.
    return this.node != null ? this.node.isHidden() : false;
  }

  public Object evaluate(String method) throws Exception {
    // A null node gives null. A Clickable node answers through invoke, and any other node goes
    // through DescriptorLookup.
    if (this.node == null) {
      return null;
    } else if (this.node instanceof Clickable) {
      return ((Clickable) this.node).invoke(method);
    } else {
      return DescriptorLookup.lookup(method, this.node);
    }
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return FLAVORS;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // A null flavor throws NullPointerException, because equals is called on it.
    return flavor.equals(FLAVOR);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (flavor.equals(FLAVOR)) {
      return this;
    } else {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  @Override
  public TransferableNode clone() {
    // The copy shares the same node but starts with no context.
    return new TransferableNode(this.node);
  }

  public boolean accepts(Filter3<MenuProvider> t) {
    // A null filter accepts every node.
    return t == null ? true : t.accepts(node);
  }
}
