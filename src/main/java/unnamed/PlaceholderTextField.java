/*
 * Text field that paints its placeholder in gray italics on top of the normal painting, but only
 * while the field is empty and does not have focus.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

class PlaceholderTextField extends JTextField {
    private static final long serialVersionUID = 1L;
	private final String placeholder;

    PlaceholderTextField(String text) {
        super();
        placeholder = text;
    }

    @Override
    protected void paintComponent(Graphics sup) {
        super.paintComponent(sup);

        if (getText().isEmpty() && !isFocusOwner()) {
            // Works on a copy of the graphics so the color and font changes do not carry over to
            // later painting; the copy is disposed afterward.
            Graphics2D gfx = (Graphics2D) sup.create();
            gfx.setColor(Color.GRAY);
            gfx.setFont(getFont().deriveFont(Font.ITALIC));
            // The baseline is the top inset plus the maximum ascent, which puts the text at the
            // top-left inside the border.
            gfx.drawString(placeholder, getInsets().left, sup.getFontMetrics().getMaxAscent() + getInsets().top);
            gfx.dispose();
        }
    }
}
