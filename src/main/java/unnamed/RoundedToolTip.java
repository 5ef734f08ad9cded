/*
 * Paints a tooltip as a blue rounded box with a black outline and white bold text, inset from the
 * component bounds so the corners leave transparent margins. The constructor and paintComponent
 * clear opacity so those margins show what lies beneath, and getPreferredSize enlarges the default
 * size to fit the inset and text offset.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundedToolTip extends JToolTip {
	
	public RoundedToolTip() {
		super();
		// Without this Swing would fill the whole rectangular bounds and hide the rounded corners.
		setOpaque(false);
	}
	
    @Override
    public void paintComponent(Graphics g) {
        final Container parent = getParent();
		// The container holding the tip is made non-opaque too, since its background would
		// otherwise fill the corners.
		if (parent != null && parent instanceof JComponent) {
            final JComponent jcomp = (JComponent) parent;
			if (jcomp.isOpaque()) {
                jcomp.setOpaque(false);
            }
		}
		// Inset 4 pixels per side; a 100 by 40 tip gets a box at (4, 4), 91 by 31, with corner
		// arcs of 15.
		final RoundRectangle2D.Float rr = new RoundRectangle2D.Float(4, 4, getWidth() - 1 - 8, getHeight() - 1 - 8, 15, 15);
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(102, 162, 214));
        g2.fill(rr);
        g2.setColor(new Color(0, 0, 0));
        g2.setStroke(new BasicStroke(2.0f));
        g2.draw(rr);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        // Text comes from the owning component, not this tip; null text draws only the box.
        final String s = getComponent().getToolTipText();
		if (s != null) {
			final int ascent = g2.getFontMetrics().getAscent();
			final int x = 13;
            g2.setColor(new Color(255, 255, 255));
            g2.setFont(new Font(fontName, Font.BOLD, 12));
            g2.drawString(s, x, (getHeight() + ascent) / 2);
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();
        // A default 60 by 18 tip becomes 110 by 38, room for the insets, outline and 13 pixel left
        // text offset.
        return new Dimension((int) d.getWidth() + 50, (int) d.getHeight() + 20);
    }
    private static final String fontName;
    static {
        final char[] f_ = "".toCharArray();
        // A string of at most one character is decoded before the bounds check.
        boolean decodeFirst = f_.length <= 1;
        if (f_.length > 0)
        for (int index = 0; decodeFirst || index < f_.length; index++) {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 47;
                    break;
            }
            f_[index] = (char) (f_[index] ^ (120 ^ mask));
            decodeFirst = false;
        }
        fontName = new String(f_).intern();
    }
}
