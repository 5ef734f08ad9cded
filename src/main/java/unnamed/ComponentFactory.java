package unnamed;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Makes the components of the popup menus.
 */
public final class ComponentFactory {
	/** The font of the popup menus. */
	public static final Font FONT = UIManager.getFont("MenuItem.font");

	private ComponentFactory() {
	}

	/**
	 * A label with the text and icon in the menu font of the style; a click on it runs {@code action} when given.
	 */
	public static JComponent createStyledComponent(String text, Icon icon, Runnable action, Appearance3 style) {
		JLabel label = new JLabel(text, icon, JLabel.LEADING);
		if (FONT != null) {
			label.setFont(FONT.deriveFont(Font.PLAIN));
		}
		if (action != null) {
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					action.run();
				}
			});
		}
		return label;
	}
}
