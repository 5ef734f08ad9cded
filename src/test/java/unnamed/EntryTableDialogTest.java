package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import geometry.MutablePoint3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The point table of an item of the 4D planning window: it opens for the item with a row of its first point. */
class EntryTableDialogTest {

	@Test
	void opensThePointTableOfAnItem(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER); // a licence with the 4D planning, before the session
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame main = ApplicationFrame.getInstance();
		AppContext2 ctx = main.getContext();
		MainFrame6[] planning = new MainFrame6[1];
		SwingUtilities.invokeAndWait(() -> {
			SessionFixture.entry(main, "MainFrame6").doClick();
			planning[0] = MainFrame6.getInstance();
		});
		Sphere2 item = new Sphere2(ctx, document);
		item.setCenter(new MutablePoint3d(1, 2, 3), null, false);
		document.getDataSet().getRoot().addChild(item);
		try {
			SwingUtilities.invokeAndWait(() -> EntryTableDialog.showFor(item));
			EntryTableDialog dialog = EntryTableDialog.getInstance();
			assertTrue(dialog.isShowing());
			JTable table = SessionFixture.find(dialog.getContentPane(), JTable.class);
			assertEquals(1, table.getRowCount());
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				EntryTableDialog.getInstance().dispose();
				planning[0].setVisible(false);
				main.dispose();
			});
		}
	}
}
