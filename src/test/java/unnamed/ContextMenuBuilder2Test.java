package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextMenuBuilder2Test {

	@Test
	void aMenuAskedForWithoutAPointWhileTheMouseIsAwayFromTheViewKeepsTheSceneEntries(@TempDir Path dir) throws Exception {
		new AppConfig(dir);
		AppContext context = new AppContext();
		Document3 document = new Document3("site", Files.writeString(dir.resolve("site.txt"), "x"), false);
		document.getDataSet().add(FlyWalkView3DTest.cubeItem(2, context, document), document.getDataSet().addItem("walls", 0, "", null));
		List<MenuEntry> entries = new ArrayList<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				FlyWalkView3D view = new FlyWalkView3D(context, PickMode.MANUAL, true, null);
				try {
					ContextMenuBuilder2.buildContextMenu(document, view, null, entries, null);
				} finally {
					view.release();
					view.dispose();
				}
			});
		} finally {
			context.shutdown();
		}
		assertEquals(2, entries.size());
		assertTrue(entries.get(0) instanceof SubMenuItem);
	}
}
