package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The application settings dialog of a session behind the gate (an offline document open). */
class SettingsDialog3Test {

	@Test
	void settingsDialogShowsItsTabsWithTheOpenClDevices(@TempDir Path home) throws Exception {
		new PathResolver(home);
		SelectionManager.getInstance().setSceneHandle(new ResourceLoader2());
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Feature.TOUCH_SCREEN.setEnabled(false);
		try {
			SwingUtilities.invokeAndWait(() -> {
				JFrame frame = new JFrame();
				ComponentHost host = new ComponentHost(new AppContext2(), frame);
				SettingsDialog3 dialog = host.getSettingsDialog();
				assertSame(dialog, host.getSettingsDialog());
				dialog.setVisible(true);
				JTabbedPane tabs = (JTabbedPane) find(dialog, JTabbedPane.class::isInstance);
				assertEquals(6, tabs.getTabCount(), "general, display, effects, OpenCL, panels, paths");
				assertNotNull(find(tabs, PathSelectPanel.class::isInstance));
				assertNotNull(find(tabs, EffectsPanel.class::isInstance));
				Component devices = find(tabs, OpenClDevicePanel.class::isInstance);
				assertNotNull(devices, "the OpenCL device tab");
				JComboBox<?> list = (JComboBox<?>) find(devices, JComboBox.class::isInstance);
				assertTrue(list.getItemCount() > 0, "this machine's OpenCL devices are listed");
				dialog.setVisible(false);
				dialog.dispose();
				frame.dispose();
			});
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		}
	}

	static Component find(Component root, Predicate<Component> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				Component found = find(child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
