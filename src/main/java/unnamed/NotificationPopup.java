package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The window of the notification tray that lists its entries (the newest first) above the tray
 * button; a search text keeps the entries whose title contains it.
 */
class NotificationPopup {

	final NotificationTray owner;
	final JWindow window;
	private final JPanel list = new JPanel();

	NotificationPopup(NotificationTray owner) {
		this.owner = owner;
		Window parent = SwingUtilities.getWindowAncestor(owner.getButton());
		this.window = new JWindow(parent);
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		window.setSize(NotificationTray.panelSize);
		update(owner.searchText);
		if (owner.getButton().isShowing()) {
			Point location = owner.getButton().getLocationOnScreen();
			window.setLocation(location.x + owner.getButton().getWidth() - window.getWidth(),
					location.y - window.getHeight());
		}
		window.setVisible(true);
	}

	/** Shows the entries of the tray again, those whose title contains {@code searchText}. */
	void update(String searchText) {
		list.removeAll();
		for (Reporter entry : owner.items.values()) {
			String title = entry.getName();
			if (searchText == null || searchText.isEmpty() || title != null && title.contains(searchText)) {
				Component view = entry.createComponent(ViewMode2.LIST);
				if (view != null) {
					list.add(view);
					list.add(Box.createVerticalStrut(2));
				}
			}
		}
		list.add(Box.createVerticalGlue());
		list.revalidate();
		list.repaint();
	}
}
