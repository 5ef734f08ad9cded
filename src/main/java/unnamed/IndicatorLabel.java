package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The first icon of a row of the icon tree: the default icon, with the indicator of the item
 * drawn over its corner (an icon, or a dot of the indicator's colour), bright while the item is
 * active and dimmed otherwise.
 */
public class IndicatorLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private static final int DOT_SIZE = 7;

	final IconTreeCellRenderer owner;
	private Object indicator;
	private boolean active;
	private boolean showIndicator;

	public IndicatorLabel(IconTreeCellRenderer owner, ImageIcon defaultIcon) {
		super(defaultIcon);
		this.owner = owner;
	}

	/**
	 * @param indicator an {@link Icon} or a {@link Color}; anything else shows no indicator
	 */
	public void setIndicator(Object indicator) {
		this.indicator = indicator;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setShowIndicator(boolean showIndicator) {
		this.showIndicator = showIndicator;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!showIndicator || indicator == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (!active) {
				g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
			}
			if (indicator instanceof Icon) {
				Icon icon = (Icon) indicator;
				icon.paintIcon(this, g2, getWidth() - icon.getIconWidth(), getHeight() - icon.getIconHeight());
			} else if (indicator instanceof Color) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor((Color) indicator);
				g2.fillOval(getWidth() - DOT_SIZE, getHeight() - DOT_SIZE, DOT_SIZE - 1, DOT_SIZE - 1);
			}
		} finally {
			g2.dispose();
		}
	}
}
