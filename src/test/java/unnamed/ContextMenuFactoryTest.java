package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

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
		JDialog c = confirm;
		SwingUtilities.invokeAndWait(() -> button(c, UIManager.getString("OptionPane.yesButtonText")).doClick());
		delete.join(5000);
		assertFalse(planning[0].getController().getAccounts().contains(route));
	}

	@Test
	void theActionsOfAShotAndOfItsKeyActOnThem() throws Exception {
		MainFrame6[] planning = new MainFrame6[1];
		Row2 shot = new Row2("shot 1", "2", "", 1000L, null);
		CameraKey key = new CameraKey(shot);
		List<MenuEntry> rowEntries = new ArrayList<>();
		List<MenuEntry> keyEntries = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			planning[0] = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
					: new MainFrame6(new AppContext2(), new PropertyStore());
			shot.setKeys(new ArrayList<>(List.of(key)));
			planning[0].getController().add(shot);
			rowEntries.addAll(new ClickContext(planning[0], shot, 5, 5).actions());
			keyEntries.addAll(new ClickContext(planning[0], key, 5, 5).actions());
		});
		// the shot's "show in the chart" places the chart on it
		SwingUtilities.invokeAndWait(rowEntries.get(4).getAction());
		assertSame(shot, planning[0].getDetailPanel().getSettings().cameraEntry);
		// its preview opens a window of its chart
		SwingUtilities.invokeAndWait(rowEntries.get(0).getAction());
		Window preview = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame f && f.getContentPane().getComponentCount() > 0
					&& f.getContentPane().getComponent(0) instanceof JScrollPane pane
					&& pane.getViewport().getView() instanceof DetailPanel) {
				preview = w;
			}
		}
		assertNotNull(preview, "the shot's chart is shown");
		SwingUtilities.invokeAndWait(preview::dispose);

		// the key's deletion, once confirmed, takes it out of its shot
		Thread delete = new Thread(keyEntries.get(5).getAction());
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
		JDialog c = confirm;
		SwingUtilities.invokeAndWait(() -> button(c, UIManager.getString("OptionPane.yesButtonText")).doClick());
		delete.join(5000);
		assertTrue(shot.getKeys().isEmpty());
		SwingUtilities.invokeAndWait(() -> planning[0].getController().deleteEntry(shot));
	}

	@Test
	void aRouteIsExportedWithItsWaypoints(@TempDir Path dir) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		try {
			MainFrame6[] planning = new MainFrame6[1];
			List<MenuEntry> entries = new ArrayList<>();
			Account route = new Account("route B");
			route.addWaypoint(1, new Vector3Double(1, 2, 3), 0f, null, new MutablePoint3d(), 5000L, "gate");
			route.addWaypoint(2, new Vector3Double(4, 5, 6), 0f, null, new MutablePoint3d(), 0L, "door");
			SwingUtilities.invokeAndWait(() -> {
				planning[0] = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
						: new MainFrame6(new AppContext2(), new PropertyStore());
				entries.addAll(new ClickContext(planning[0], route, 5, 5).actions());
			});
			File file = dir.resolve("route.txt").toFile();
			Thread export = new Thread(entries.get(3).getAction());
			export.start();
			JFileChooser chooser = null;
			for (int i = 0; i < 50 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog d && w.isShowing() && d.getContentPane().getComponent(0) instanceof JFileChooser c) {
						chooser = c;
					}
				}
			}
			assertNotNull(chooser, "the file is chosen");
			JFileChooser c = chooser;
			SwingUtilities.invokeAndWait(() -> {
				c.setSelectedFile(file);
				c.approveSelection();
			});
			export.join(5000);
			assertEquals(List.of("route B", "1;1.0;2.0;3.0;0.0;;5000;gate;", "2;4.0;5.0;6.0;0.0;;0;door;"),
					Files.readAllLines(file.toPath()));
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		}
	}
}
