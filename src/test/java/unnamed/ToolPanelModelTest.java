package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool panel window of a session: its table, filter and view beside each other. */
class ToolPanelModelTest {

	@Test
	void opensOverTheMainWindowWithTheSessionsEventBus(@TempDir Path project) throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		Document3 document = ctx.openDocument(new HashMap<>(), resolver,
				new ProfileRegistry(resolver.getVersion(), resolver.getProjectName()));
		ctx.runSession(resolver, document, new HashMap<>());
		ApplicationFrame frame = ApplicationFrame.getInstance();
		ToolPanelModel[] window = new ToolPanelModel[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				ctx.setEventBus(new Scanner2(ctx)); // as the main window gives it
				window[0] = new ToolPanelModel(frame, ctx, resolver, null);
				window[0].setVisible(true);
			});
			assertTrue(window[0].isShowing());
			assertTrue(find(window[0].getContentPane(), Viewport2.class), "its 3D view");
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				if (window[0] != null) {
					window[0].dispose();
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
