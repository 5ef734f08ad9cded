package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table of the main window lists the items of the session's document; a row's right-click opens its menu. */
class ItemTableTest {

	@Test
	void theTableListsTheItemsOfTheDocument(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item2[] boxes = SessionFixture.twoBoxes(document);
			Item2 big = boxes[0];
			Item2 small = boxes[1];
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(small));
			SessionFixture.importCloud(Files.writeString(project.resolve("scan.pts"), "2\n0.5 0.5 0.5 -50 200 7 9\n5.5 0.5 0.5 -50 200 7 9\n"));
			ImportedCloudNode cloud = null;
			for (int i = 0; i < 50 && cloud == null; i++) {
				Thread.sleep(100);
				cloud = (ImportedCloudNode) document.getDataSet().getRoot().getLeafItems().stream()
						.filter(ImportedCloudNode.class::isInstance).findFirst().orElse(null);
			}
			assertNotNull(cloud, "the cloud's node joins the document");

			SwingUtilities.invokeAndWait(() -> { }); // the table is built again after the node came
			SelectionTreeView rows = SessionFixture.find(frame, SelectionTreeView.class);
			assertNotNull(rows, "the item table is built");
			List<Document2> listed = FlyWalkView3DTest.onEdt(() -> {
				List<Document2> targets = new ArrayList<>();
				for (int row = 0; row < rows.getRowCount(); row++) {
					rows.setRowSelectionInterval(row, row);
					targets.add(((MenuItem) rows.getSelectedValue()).getTarget());
				}
				return targets;
			});
			assertEquals(List.of(big, small, cloud), listed);

			// a right-click in the middle of the third row (rows of the default height): the row's own two entries, then its node's
			SwingUtilities.invokeAndWait(() -> { frame.toFront(); frame.requestFocus(); }); // the user's window is the active one
			for (int i = 0; i < 20 && !frame.isActive(); i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 2, MenuEntry.DEFAULT_ROW_HEIGHT * 5 / 2, 1, true, MouseEvent.BUTTON3)));
			assertTrue(FlyWalkView3DTest.onEdt(PopupManager.primaryPopup::isShowing), "the row's menu shows");
			assertEquals(6, PopupManager.primaryPopup.getComponentCount(), "the cloud node's export, layer export, clear and remove follow");
			SwingUtilities.invokeLater(((JMenuItem) PopupManager.primaryPopup.getComponent(2))::doClick);
			JFileChooser chooser = null;
			for (int i = 0; i < 50 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					chooser = window.isShowing() && SessionFixture.find(window, JFileChooser.class) != null ? SessionFixture.find(window, JFileChooser.class) : chooser;
				}
			}
			assertNotNull(chooser, "the node's export asks for the point file");
			SwingUtilities.invokeAndWait(chooser::cancelSelection);
		} finally {
			SessionFixture.endCloudSession(document);
		}
	}
}
