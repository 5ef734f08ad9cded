package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class ContextMenuFactoryTest {

	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton found = button((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void aRoutesMenuInThePlanningWindowDeletesItAfterConfirmation() throws Exception {
		MainFrame6[] planning = new MainFrame6[1];
		List<MenuEntry> entries = new ArrayList<>();
		Account route = new Account("route A");
		SwingUtilities.invokeAndWait(() -> {
			planning[0] = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
					: new MainFrame6(new AppContext2(), new PropertyStore());
			planning[0].getController().getAccounts().add(route);
			// as the planning window's route tree opens it on a right click
			entries.addAll(new ClickContext(planning[0], route, 5, 5).actions());
		});
		// properties, edit, [remove, export: with the extended licence feature], delete
		assertEquals(Feature.MY4D_EXTENDED.isEnabled() ? 5 : 3, entries.size());
		Thread delete = new Thread(entries.get(entries.size() - 1).getAction());
		delete.start();
		JDialog confirm = null;
		for (int i = 0; i < 50 && confirm == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && button((JDialog) w, UIManager.getString("OptionPane.yesButtonText")) != null) {
					confirm = (JDialog) w;
				}
			}
		}
		assertNotNull(confirm, "the deletion is to be confirmed");
		SessionFixture.settle(confirm);
		JDialog c = confirm;
		SwingUtilities.invokeAndWait(() -> button(c, UIManager.getString("OptionPane.yesButtonText")).doClick());
		delete.join(5000);
		assertFalse(planning[0].getController().getAccounts().contains(route));
	}

	@Test
	void aZonesMenuWithNoPlanningWindowOpenHasNoEntries() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (MainFrame6.getInstance() != null) {
				MainFrame6.getInstance().dispose();
			}
		});
		assertNull(ContextMenuFactory.buildZoneActions(new ClickContext(new BaseTask(), new Point(5, 5)), new AppContext2()));
	}
}
