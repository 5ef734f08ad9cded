package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool panel window of a session, opened from the main window: its table, filter and view beside each other. */
class ToolPanelModelTest {

	@Test
	void opensFromTheMainWindow(@TempDir Path project) throws Exception {
		SessionFixture.startSession(project);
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
			assertNotNull(SessionFixture.find(window.getContentPane(), Viewport2.class), "its 3D view");
			TreeDropPanel table = SessionFixture.find(window.getContentPane(), TreeDropPanel.class);
			assertSame(frame.getContext().getTable(), table, "the session's table");
			assertTrue(table.isShowing());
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

	@Test
	void showingALayerKeepsItsSettings() {
		FilterView filter = new FilterView(null);
		MapLayer first = new MapLayer(null);
		first.setUnits(Unit.MILLIMETER);
		first.setProjected(false);
		first.setScale(500);
		filter.setScene(first);
		MapLayer second = new MapLayer(null);
		filter.setScene(second);
		assertEquals(Unit.MILLIMETER, first.getUnits());
		assertFalse(first.getProjected());
		assertEquals(500, first.getScale());
		assertEquals(Unit.METRE, second.getUnits());
		assertTrue(second.getProjected());
		assertEquals(3, second.getScale());
	}
}
