package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool panel window of a session, opened from the main window: its table, filter and view beside each other. */
class ToolPanelModelTest {

	@Test
	void opensFromTheMainWindow(@TempDir Path project) throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		Document3 document = ctx.openDocument(new HashMap<>(), resolver,
				new ProfileRegistry(resolver.getVersion(), resolver.getProjectName()));
		ctx.runSession(resolver, document, new HashMap<>());
		ApplicationFrame frame = ApplicationFrame.getInstance();
		ToolPanelModel window = null;
		try {
			SwingUtilities.invokeAndWait(() -> SessionFixture.entry(frame, "ToolPanelModel").doClick());
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof ToolPanelModel tools) {
					window = tools;
				}
			}
			assertNotNull(window, "the tool panel window shows");
			assertTrue(find(window.getContentPane(), Viewport2.class), "its 3D view");
		} finally {
			ToolPanelModel shown = window;
			SwingUtilities.invokeAndWait(() -> {
				if (shown != null) {
					shown.dispose();
				}
				frame.dispose();
			});
		}
	}

	private static boolean find(java.awt.Container c, Class<?> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k) || k instanceof java.awt.Container cc && find(cc, type)) {
				return true;
			}
		}
		return false;
	}
}
