package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preview window of the session's current project: its tree with a filter above it. */
class MainFrameTest {

	@Test
	void launchShowsThePreviewOfTheCurrentProject(@TempDir Path project) throws Exception {
		PathResolver.getInstance();
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		SelectionManager.getInstance().setSceneHandle(Installation.openInstallation(project, true));
		SwingUtilities.invokeAndWait(() -> MainFrame.launch(ctx));
		FrameWindow window = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof FrameWindow f) {
				window = f;
			}
		}
		assertNotNull(window, "the preview window is shown");
		try {
			assertTrue(has(window.getContentPane(), FilterPanel.class));
		} finally {
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	private static boolean has(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) || k instanceof Container cc && has(cc, type)) {
				return true;
			}
		}
		return false;
	}
}
