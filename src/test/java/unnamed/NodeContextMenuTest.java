package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The detection window of a session lists the document's elements; an element's menu lists its scripts. */
class NodeContextMenuTest {

	@Test
	void detectionWindowListsTheElementsAndTheirScripts(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.DAC); // as a valid licence gives, before the session
		Document3 document = SessionFixture.startSession(project);
		// two elements of an imported plan; their type keys are hidden strings here, as the tabs' are
		List<Layer> elements = new ArrayList<>();
		for (String name : new String[] { "north wall", "south wall" }) {
			PlanarElement element = new PlanarElement(ApplicationFrame.getInstance().getContext(), document);
			element.setName(name, false);
			element.setType("", false);
			document.getDataSet().getRoot().addChild(element);
			elements.add(element);
		}
		String[] scripts = Layer.scriptNames;
		Layer.scriptNames = new String[] { "", "level", "flatness" };
		ApplicationFrame main = ApplicationFrame.getInstance();
		try {
			ViewConfig.groupList.clear();
			SwingUtilities.invokeAndWait(() -> SessionFixture.entry(main, "MainFrame4").doClick());
			assertTrue(MainFrame4.getInstance().isShowing());
			FilteredItemTracker tab = ViewConfig.groupList.get(0);
			assertEquals(elements, tab.getItems());
			assertEquals(2, tab.getTable().getRowCount());

			NodeContextMenu menu = tab.getEntries().get(0);
			List<String> texts = new ArrayList<>();
			LabeledItem level = null;
			for (MenuEntry entry : menu.entriesFor(null)) {
				if (entry instanceof LabeledItem item) {
					texts.add(item.getText());
					if ("level".equals(item.getText())) {
						level = item;
					}
				}
			}
			assertTrue(texts.contains("level") && texts.contains("flatness"), texts.toString());
			level.getAction().run();
			assertEquals("level", menu.getNode().getActiveScript());
		} finally {
			Layer.scriptNames = scripts;
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				MainFrame4.getInstance().dispose();
				main.dispose();
			});
		}
	}
}
