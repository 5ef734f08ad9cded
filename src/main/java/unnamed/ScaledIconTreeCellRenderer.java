/*
 * Draws each tree-table row as a panel of icon labels, one per configured key, followed by a
 * fixed-width text label, with each icon rescaled to the tree's current row height. The
 * constructor creates the labels once. Each render hides them all, reads the row height from the
 * tree, and shows the icons found through iconSource: the key gives a PropertyStore, and the
 * evaluated value gives the icon. The class also owns the static scaling flag that
 * IconTreeCellRenderer reads: the static initializer clears it, and the constructor may invert it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class ScaledIconTreeCellRenderer extends DefaultTreeCellRenderer {
  private static final long serialVersionUID = 1L;

  private static final String layoutConstraint1 = "", layoutConstraint2 = "",
      layoutConstraint3 = "", layoutConstraint4 = "";

  private static final String[] layoutConstraints = { layoutConstraint1, layoutConstraint2,
      layoutConstraint3, layoutConstraint4 };

  /**
   * Looked up from UIManager with entries 0 and 2 of layoutConstraints when the class loads, after
   * the flag is cleared.
   */
  private static final Icon closedIcon, openIcon;

  static {
    setScalingEnabled(false);
    closedIcon = (Icon) UIManager.get(layoutConstraints[0]);
    openIcon = (Icon) UIManager.get(layoutConstraints[2]);
  }

  private Border labelBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
  JPanel container;
  PropertyStore iconSource;
  List<String> iconKeys;
  String valueKey;
  int labelWidth;
  /**
   * Only a starting value, since each render overwrites it with tree.getRowHeight().
   */
  int rowHeight = 16;
  JLabel textLabel;
  List<JLabel> iconLabels = new ArrayList<JLabel>();
  /**
   * Shared by every instance of both renderer classes.
   */
  private static boolean scalingEnabled;

  public ScaledIconTreeCellRenderer(PropertyStore iconSource, List<String> iconKeys, String valueKey,
      int labelWidth, int rowHeight) {
    // The flag is read once before any change; this copy drives the key loop and the later
    // inversion.
    boolean scalingEnabled = ScaledIconTreeCellRenderer.isScalingEnabled();
    this.iconSource = iconSource;
    this.iconKeys = iconKeys;
    this.valueKey = valueKey;
    this.labelWidth = labelWidth;
    this.rowHeight = rowHeight;
    container = new JPanel(new BorderLayout());
    container.setOpaque(true);

    JPanel iconPanel = new JPanel();
    iconPanel.setOpaque(false);

    // while scaling is enabled the first key is taken without checking
    Iterator<String> keyIterator = iconKeys.iterator();
    boolean skipCheck = scalingEnabled;
    // Label k matches iconKeys entry k, since this class has no indicator label. With scaling
    // enabled, next() runs once unchecked, so the key list must then be non-empty.
    while (skipCheck || keyIterator.hasNext()) {
      skipCheck = false;
      keyIterator.next();
      JLabel lbl = new JLabel(new ImageIcon());
      iconLabels.add(lbl);
      iconPanel.add(lbl);
    }
    container.add(iconPanel, layoutConstraints[1]);

    textLabel = new JLabel(" ");
    textLabel.setPreferredSize(new Dimension(labelWidth, 0));
    container.add(textLabel, layoutConstraints[3]);

    // Only when Settings4 has no instance is the shared flag set to the opposite of the value read
    // at the start (false becomes true); this changes how every later render loops.
    if (Settings4.getInstance() == null) {
      ScaledIconTreeCellRenderer.setScalingEnabled(scalingEnabled ? false : true);
    }
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);

    boolean scalingDisabled = isScalingDisabled();
    MutableTreeTableNode node = (MutableTreeTableNode) value;
    TransferableNode tn = (TransferableNode) node.getUserObject();
    // while scaling is enabled the first element is taken without checking
    Iterator<JLabel> labelIterator = iconLabels.iterator();
    boolean skipCheck = !scalingDisabled;
    while (skipCheck || labelIterator.hasNext()) {
      skipCheck = false;
      labelIterator.next().setVisible(false);
    }

    // Reading the height on each call makes the icons follow the tree's current row height and
    // replaces any value given to setRowHeight.
    this.rowHeight = tree.getRowHeight();

    int i = 0;
    Iterator<String> keyIterator = iconKeys.iterator();
    skipCheck = !scalingDisabled;
    while (skipCheck || keyIterator.hasNext()) {
      skipCheck = false;
      String key = keyIterator.next();
      JLabel lbl = iconLabels.get(i);

      Object keyValue = null;
      boolean keyValuePresent = true;
      try {
        keyValue = tn.evaluate(key);
      } catch (Exception e) {
        keyValuePresent = false;
      }
      try {
        if (keyValue != null && keyValuePresent) {
          PropertyStore ps = (PropertyStore) iconSource.getValue(key);
          ImageIcon icon = (ImageIcon) ps.getValue(keyValue);
          if (icon != null) {
            Image image = icon.getImage();
            // Scales to a square of rowHeight - 5 pixels per side; for example, a 16-pixel row
            // gives 11×11 icons. A new scaled image is built on every render.
            ImageIcon icon2 = new ImageIcon(image.getScaledInstance(rowHeight - 5, rowHeight - 5,
                Image.SCALE_SMOOTH));

            // The border is set only on labels that show an icon.
            lbl.setBorder(labelBorder);
            lbl.setIcon(icon2);
            lbl.setVisible(true);
          }
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
      i++;
    }

    this.setOpenIcon(openIcon);
    this.setClosedIcon(closedIcon);

    container.setOpaque(false);

    Object textValue = null;
    try {
      textValue = tn.evaluate(valueKey);
    } catch (Exception e) {
      // A failed evaluation is only logged. If the value is null, the label keeps the previous
      // row's text.
      Log.LOG.debug(Log.describe(e));
    }
    try {
      if (textValue != null) {
        textLabel.setText(textValue.toString());
      }
    } catch (Exception e) {
      throw wrapException(e);
    }

    return container;
  }

  /**
   * The value lasts only until the next render, which replaces it with the tree's row height.
   */
  public void setRowHeight(int rowHeight) {
    this.rowHeight = rowHeight;
  }

  public static void setScalingEnabled(boolean scalingEnabled) {
    ScaledIconTreeCellRenderer.scalingEnabled = scalingEnabled;
  }

  public static boolean isScalingEnabled() {
    return scalingEnabled;
  }

  public static boolean isScalingDisabled() {
    // Always the opposite of isScalingEnabled().
    return isScalingEnabled() ? false : true;
  }

  /** Rethrows the given exception unchanged, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Exception> RuntimeException wrapException(Exception e) throws T {
    throw (T) e;
  }
}
