package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The detection window of a session: tabs of detected items by type beside a 3D detail view. */
class MainFrame4Test {

	@Test
	void opensWithATabPerKindOfDetectedItem(@TempDir Path project) throws Exception {
		PathResolver.getInstance(); // the launcher's settings, as before the session
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		SelectionManager.getInstance().setSceneHandle(Installation.openInstallation(project, true));
		MainFrame4[] frame = new MainFrame4[1];
		SwingUtilities.invokeAndWait(() -> {
			new ApplicationFrame(ctx, "session");
			frame[0] = new MainFrame4(ctx, new PropertyStore(), "detection", new PropertyStore());
			frame[0].setVisible(true);
		});
		try {
			assertTrue(frame[0].isShowing());
			JTabbedPane tabs = find(frame[0].getContentPane(), JTabbedPane.class);
			assertNotNull(tabs);
			assertTrue(tabs.getTabCount() > 0);
			assertNotNull(find(frame[0].getContentPane(), SceneViewer.class), "the 3D detail view");
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame[0].dispose();
				ApplicationFrame.getInstance().dispose();
			});
		}
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container cc) {
				T t = find(cc, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
