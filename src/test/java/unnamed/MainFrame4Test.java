package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
			JTabbedPane tabs = SessionFixture.find(frame[0].getContentPane(), JTabbedPane.class);
			assertNotNull(tabs);
			assertTrue(tabs.getTabCount() > 0);
			assertNotNull(SessionFixture.find(frame[0].getContentPane(), SceneViewer.class), "the 3D detail view");
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame[0].dispose();
				ApplicationFrame.getInstance().dispose();
			});
		}
	}
}
