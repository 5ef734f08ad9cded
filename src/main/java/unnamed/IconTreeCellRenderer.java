/*
 * Draws each tree-table row as a panel holding an indicator label, one icon label per configured
 * key and a fixed-width text label, and returns that panel instead of the renderer's own label.
 * The constructor builds the labels once. Each render hides them all, then shows the indicator for
 * item nodes, each icon whose key value maps to an image, and the text evaluated from valueKey.
 * The static scaling flag of ScaledIconTreeCellRenderer decides whether the label loops call
 * next() once before checking hasNext().
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {
  private static final long serialVersionUID = 1L;

  private static final String layoutConstraint1 = "", layoutConstraint2 = "",
      layoutConstraint3 = "", layoutConstraint4 = "";

  private static final String[] layoutConstraints = { layoutConstraint1, layoutConstraint2,
      layoutConstraint3, layoutConstraint4 };

  /**
   * Looked up from UIManager once, when the class loads, using entries 1 and 3 of
   * layoutConstraints, and set again as the open and closed icons on every render.
   */
  private static final Icon closedIcon, openIcon;

  static {
    closedIcon = (Icon) UIManager.get(layoutConstraints[1]);
    openIcon = (Icon) UIManager.get(layoutConstraints[3]);
  }

  /**
   * The negative top insets move the text label and the renderer up by two pixels, and panelBorder
   * moves the icon panel up by three.
   */
  private Border labelBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
  private Border panelBorder = BorderFactory.createEmptyBorder(-3, 0, 0, 0);
  JPanel container;
  PropertyStore iconSource;
  List<String> iconKeys;
  String valueKey;
  int labelWidth;

  ImageIcon defaultIcon = null;
  JLabel textLabel;
  /**
   * Index 0 holds the IndicatorLabel, and index k from 1 upward holds the label for iconKeys entry
   * k-1; for example, keys [a, b] give [indicator, a, b].
   */
  List<JLabel> iconLabels = new ArrayList<JLabel>();

  public IconTreeCellRenderer(PropertyStore iconSource, List<String> iconKeys, String valueKey,
      ImageIcon defaultIcon, int labelWidth) {
    boolean scalingEnabled = ScaledIconTreeCellRenderer.isScalingEnabled();
    this.iconSource = iconSource;
    this.iconKeys = iconKeys;
    this.valueKey = valueKey;
    this.labelWidth = labelWidth;
    this.defaultIcon = defaultIcon;

    container = new JPanel(new BorderLayout());
    container.setOpaque(true);

    JPanel iconPanel = new JPanel();
    iconPanel.setOpaque(false);

    IndicatorLabel indicatorLbl = new IndicatorLabel(this, defaultIcon);
    iconLabels.add(indicatorLbl);
    iconPanel.add(indicatorLbl);
    Iterator<String> keyIterator = iconKeys.iterator();
    if (scalingEnabled) {
      Settings4.setInstances(new Settings4[2]);
    }
    // while scaling is enabled the first key is taken without checking
    boolean skipCheck = scalingEnabled;
    // Creates one empty label per key. When scaling is enabled, next() runs once before hasNext(),
    // so the key list must then be non-empty or NoSuchElementException is thrown.
    while (skipCheck || keyIterator.hasNext()) {
      skipCheck = false;
      keyIterator.next();
      JLabel lbl = new JLabel(new ImageIcon());
      iconLabels.add(lbl);
      iconPanel.add(lbl);
    }

    container.add(iconPanel, layoutConstraints[0]);

    textLabel = new JLabel(" ");
    textLabel.setPreferredSize(new Dimension(labelWidth, 0));
    textLabel.setBorder(labelBorder);
    iconPanel.setBorder(panelBorder);
    setBorder(labelBorder);
    container.add(textLabel, layoutConstraints[2]);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    boolean scalingDisabled = ScaledIconTreeCellRenderer.isScalingDisabled();
    // This call sets up the renderer's own label, but the component returned is container.
    super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);

    MutableTreeTableNode node = (MutableTreeTableNode) value;
    TransferableNode tn = (TransferableNode) node.getUserObject();

    // while scaling is enabled the first label is taken without checking
    Iterator<JLabel> labelIterator = iconLabels.iterator();
    // Every label is hidden first because the same labels are reused for every row, so icons from
    // the previous row must not stay visible.
    boolean skipCheck = !scalingDisabled;
    while (skipCheck || labelIterator.hasNext()) {
      skipCheck = false;
      labelIterator.next().setVisible(false);
    }
    IndicatorLabel indicatorLbl = (IndicatorLabel) iconLabels.get(0);
    indicatorLbl.setVisible(false);
    // The indicator is shown only for an ItemNode whose item is non-null; for all other nodes it
    // stays hidden.
    if (tn.getNode() instanceof ItemNode) {
      ItemNode in = (ItemNode) tn.getNode();
      try {
        Item3 i = in.getItem();
        if (i != null) {
          try {
            indicatorLbl.setIndicator(i.getIndicator());
            if (in.isActive()) {
              indicatorLbl.setActive(true);
              // With scaling enabled, the active flag ends up false even for active items.
              if (!scalingDisabled) {
                indicatorLbl.setActive(false);
              }
            } else {
              indicatorLbl.setActive(false);
            }
          } catch (Exception e) {
            throw wrapException(e);
          }
          indicatorLbl.setShowIndicator(true);
          indicatorLbl.setVisible(true);
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
    }

    // Starts at 1 to skip the indicator, so label i belongs to iconKeys entry i-1.
    int i = 1;
    for (String key : iconKeys) {
      JLabel lbl = iconLabels.get(i);

      Object keyValue = null;
      boolean keyValuePresent = true;
      try {
        // A failed evaluation only marks the value absent, which leaves this key's label hidden.
        keyValue = tn.evaluate(key);
      } catch (Exception e) {
        keyValuePresent = false;
      }
      try {
        if (keyValue != null && keyValuePresent) {
          // Two-level lookup: the key selects a PropertyStore, and the evaluated value selects the
          // ImageIcon inside it. An exception from either step is rethrown unchanged.
          PropertyStore ps = (PropertyStore) iconSource.getValue(key);
          ImageIcon icon = (ImageIcon) ps.getValue(keyValue);
          try {
            if (icon != null) {
              lbl.setIcon(icon);
              lbl.setVisible(true);
            }
          } catch (Exception e) {
            throw wrapException(e);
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
      // A failed evaluation is only logged. If the value is null, the label keeps the text of the
      // previously rendered row.
      Log.LOG.debug(Log.describe(e));
    }
    if (textValue != null) {
      textLabel.setText(textValue.toString());
      Font f = textLabel.getFont();
      // Both styles are derived from the font read before either change, so the bold style is
      // dropped again for rows that are not active.
      textLabel.setFont(f.deriveFont(Font.PLAIN));
      if (tn.getNode() instanceof ItemNode) {
        ItemNode in = (ItemNode) tn.getNode();
        try {
          if (in.isActive()) {
            textLabel.setFont(f.deriveFont(Font.BOLD));
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
      }
    }

    return container;
  }

  /** Rethrows the given exception unchanged, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Exception> RuntimeException wrapException(Exception e) throws T {
    // This line always throws, so the declared RuntimeException return exists only to let callers
    // write throw wrapException(e) in places where the compiler needs a throw.
    throw (T) e;
  }
}
