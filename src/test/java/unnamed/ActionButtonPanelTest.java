package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActionButtonPanelTest {

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void demoMainOpensAWindowWithTheSplitButton() throws Exception {
		SwingUtilities.invokeAndWait(() -> ActionButtonPanel.main(new String[0]));
		JFrame frame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof JFrame && w.isShowing() && find((JFrame) w, ActionButtonPanel.class) != null) {
				frame = (JFrame) w;
			}
		}
		assertNotNull(frame, "the demo window holds an ActionButtonPanel");
		ActionButtonPanel panel = find(frame, ActionButtonPanel.class);
		assertNotNull(panel.getActionButton());
		assertNotNull(panel.getArrowButton());
		for (int i = 0; i < 30 && !frame.isActive(); i++) {
			Thread.sleep(100); // menus open only in the active window
		}
		// its items were made without action: choosing one shows its button and does nothing else
		SwingUtilities.invokeAndWait(() -> panel.getArrowButton().doClick());
		JPopupMenu menu = null;
		for (int i = 0; i < 20 && menu == null; i++) {
			Thread.sleep(100);
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			menu = path.length > 0 ? (JPopupMenu) path[0] : null;
		}
		assertNotNull(menu, "the arrow opens a menu");
		JPopupMenu popup = menu;
		JButton before = panel.getActionButton();
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) popup.getComponent(1)).doClick());
		SwingUtilities.invokeAndWait(() -> {});
		assertNotSame(before, panel.getActionButton());
		JFrame demo = frame;
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			demo.dispose();
		});
	}

	@Test
	void choosingAnEntryOfTheArrowMenuRunsItsActionAndShowsItsButton() throws Exception {
		int[] fired = new int[2];
		ActionButtonPanel[] panel = new ActionButtonPanel[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			List<ButtonFactory> items = new ArrayList<>();
			for (int i = 0; i < 2; i++) {
				int k = i;
				items.add(new ButtonFactory(Messages.DEFAULT, Messages.DEFAULT, "", 32, AccessMode.ENABLED, true,
						JButton.class).withAction(ButtonFactory.createAction(() -> fired[k]++)));
			}
			panel[0] = new ActionButtonPanel(items, true, new Dimension(48, 32));
			frame[0] = new JFrame();
			frame[0].add(panel[0]);
			frame[0].setSize(200, 100);
			frame[0].setVisible(true);
		});
		for (int i = 0; i < 30 && !frame[0].isActive(); i++) {
			Thread.sleep(100); // menus open only in the active window
		}
		SwingUtilities.invokeAndWait(() -> panel[0].getArrowButton().doClick());
		JButton before = panel[0].getActionButton();
		// the arrow opens its menu later on the event thread
		JPopupMenu menu = null;
		for (int i = 0; i < 20 && menu == null; i++) {
			Thread.sleep(100);
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			menu = path.length > 0 ? (JPopupMenu) path[0] : null;
		}
		assertNotNull(menu, "the arrow opens a menu");
		JPopupMenu popup = menu;
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(2, popup.getComponentCount());
			((JMenuItem) popup.getComponent(1)).doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		assertArrayEquals(new int[] { 0, 1 }, fired);
		assertNotSame(before, panel[0].getActionButton());
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			frame[0].dispose();
		});
	}
}
