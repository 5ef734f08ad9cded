package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table of the main window lists the items of the session's document. */
class ItemTableTest {

	@Test
	void theTableListsTheItemsOfTheDocument(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item3 group = document.getDataSet().addItem("boxes", 0, "", null);
			Item2 big = FlyWalkView3DTest.cubeItem(2, frame.getContext(), document);
			Item2 small = FlyWalkView3DTest.cubeItem(1, frame.getContext(), document);
			small.setCenterExact(5.5, 0.5, 0.5, false);
			document.getDataSet().add(big, group);
			document.getDataSet().add(small, group);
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
		} finally {
			AppContext3.getInstance().getNodes().clear();
			AppContext3.getInstance().removeDocument(document);
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing()) { // not the hidden licence dialog, whose dispose ends the program
						window.dispose();
					}
				}
			});
		}
	}
}
