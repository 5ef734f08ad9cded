/*
 * Tree renderer that draws every row with one shared panel holding a row of icon labels, one per
 * name given at construction, beside a text label of fixed preferred width. For each row it
 * evaluates every name on the node's TransferableNode and, where the result is non-null, shows the
 * node's icon scaled to iconSize. It then sets the text from evaluating key. Open and closed icons
 * are read from UIManager once, in the static block, after the string table is built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class MultiLabelTreeCellRenderer extends DefaultTreeCellRenderer {

	public MultiLabelTreeCellRenderer(List<String> names, String key, int labelWidth, int iconSize) {
		this.names = names;
		this.key = key;
		this.labelWidth = labelWidth;
		this.iconSize = iconSize;
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		JPanel iconsPanel = new JPanel();
		iconsPanel.setOpaque(false);
		// iconLabels is sized here to match names, so names must not grow later or rendering would
		// index past its end.
		for (@SuppressWarnings("unused")
		String name : this.names) {
			JLabel iconLabel = new JLabel(new ImageIcon());
			iconLabels.add(iconLabel);
			iconsPanel.add(iconLabel);
		}
		panel.add(iconsPanel, strings[1]);
		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(labelWidth, 0));
		panel.add(textLabel, strings[3]);
	}

	private static final long serialVersionUID = 1L;
	private static final Icon closedIcon;
	private static final Icon openIcon;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		// Value must be a MutableTreeTableNode holding a TransferableNode, and getNode must return
		// a SceneNode3 whenever a name evaluates non-null, or these casts throw.
		TransferableNode entry = (TransferableNode) ((MutableTreeTableNode) value).getUserObject();
		int i = 0;
		for (String name : names) {
			JLabel iconLabel = iconLabels.get(i);
			boolean exists = true;
			Object o;
			o = null;
			try {
				// A throwing evaluation only marks the name as missing; labels are shared across
				// rows, so a label skipped here keeps the icon and visibility of the last row that
				// set it.
				o = entry.evaluate(name);
			} catch (Exception ee) {
				exists = false;
			}
			if (o != null && exists) {
				SceneNode3 node3 = (SceneNode3) entry.getNode();
				Icon icon = node3.getScaledIcon(iconSize);
				iconLabel.setVisible(icon != null);
				if (icon != null)
					iconLabel.setIcon(icon);
			}
			i++;
		}
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);
		Object o;
		o = null;
		try {
			o = entry.evaluate(key);
		} catch (Exception ee) {
			Log.LOG.debug(Log.stackTrace(ee));
		}
		// The text follows the same reuse: a null or failed key evaluation leaves the previous
		// row's text.
		if (o != null) {
			textLabel.setText(o.toString());
		}
		return panel;
	}

	public void setIconSize(int iconSize) {
		// Takes effect on the next render, where it is passed to getScaledIcon.
		this.iconSize = iconSize;
	}

	int iconSize = 16;
	JPanel panel;
	JLabel textLabel;
	List<JLabel> iconLabels = new ArrayList<>();
	String key;
	List<String> names;
	int labelWidth;
	private static final String[] strings;

	static {
		// decodes the length-prefixed segments of two packed parts, each part with its own key
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u001a';
		int position = -1;
		int key = 1;
		boolean lastPart = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			// position starts at -1, so this step lands on the first segment; on later passes it
			// steps past the length char read below.
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 7;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u001a';
			position = -1;
			key = 116;
			lastPart = true;
		}

		strings = decoded;
		// These lookups need the decoded strings, so they must stay after the assignment above.
		closedIcon = (Icon) UIManager.get(strings[0]);
		openIcon = (Icon) UIManager.get(strings[2]);
	}
}
