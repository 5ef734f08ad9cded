package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the nodes of the project tree: with the icon of its level (the icons named in the list,
 * from the icon folder, at the given size), its text cut to a width; a layer by its title, else its name.
 */
public class TreeCellRenderer2 extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final List<Icon> icons = new ArrayList<>();
	private final int maxWidth;

	/**
	 * @param iconNames the names of the icons, one per tree level (the last for deeper levels)
	 * @param folder    the folder of the icons
	 * @param maxWidth  the widest a node's text is drawn
	 * @param iconSize  the size of the icons
	 */
	public TreeCellRenderer2(List<String> iconNames, String folder, int maxWidth, int iconSize) {
		this.maxWidth = maxWidth;
		for (String name : iconNames) {
			icons.add(IconLoader.load(folder, name, iconSize));
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof TreeTableRowNode node && node.getNodeData() != null
				&& node.getNodeData().getNode() instanceof SceneNode3 layer) {
			setText(CollectionUtil.isBlank(layer.getTitle()) ? layer.getName() : layer.getTitle());
		}
		if (!icons.isEmpty()) {
			int level = tree.getPathForRow(row) == null ? 0 : tree.getPathForRow(row).getPathCount() - 1;
			Icon icon = icons.get(Math.min(level, icons.size() - 1));
			if (icon != null) {
				setIcon(icon);
			}
		}
		if (getPreferredSize().width > maxWidth) {
			setToolTipText(getText());
		}
		return this;
	}
}
