package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's view follows the filters: a session behind the gate (a manager's licence), a document of a
 * 2 m cube at the origin and a 1 m cube at x=5, and a cloud of 9,537 points imported through the cloud entry.
 */
class IsolationViewTest {

	@Test
	void isolateExcludeCutResetAndTheirUndoChangeThePointsTheViewDraws(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		try {
			Item2[] boxes = SessionFixture.twoBoxes(document);
			Item2 big = boxes[0];
			Item2 small = boxes[1];
			// points every 0.25 m from (-1,-1,-1) to (7,3,3): 729 of them in the 2 m cube
			StringBuilder text = new StringBuilder("9537\n");
			for (int i = 0; i <= 32; i++) {
				for (int j = 0; j <= 16; j++) {
					for (int k = 0; k <= 16; k++) {
						text.append(String.format(Locale.ROOT, "%.2f %.2f %.2f -50 200 7 9%n", -1 + i * 0.25, -1 + j * 0.25, -1 + k * 0.25));
					}
				}
			}
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(small));
			SessionFixture.importCloud(Files.writeString(project.resolve("scan.pts"), text));
			for (int i = 0; i < 300 && drawn(frame) < 9537; i++) { // 30 s, as for the other clouds
				Thread.sleep(100);
			}
			assertEquals(9537, drawn(frame));

			clickItemMenu(frame, big, 0); // isolate
			assertEquals(729, drawn(frame), "the view draws the cube's points only");
			Item2 isolated = SelectionManager.getInstance().getSelectedItem(); // the cube's wrapper
			clickItemMenu(frame, isolated, 0); // un-isolate
			assertEquals(9537, drawn(frame));
			clickItemMenu(frame, isolated, 1); // exclude
			assertEquals(9537 - 729, drawn(frame));
			clickItemMenu(frame, isolated, 1); // un-exclude
			assertEquals(9537, drawn(frame));

			// the view's own menu (nothing selected): union toggle, separator, the cloud's cut, separator, reset
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
			MenuEntry sub = rightClick(frame).stream().filter(SubMenuItem.class::isInstance).findFirst().orElseThrow();
			Component[] entries = FlyWalkView3DTest.onEdt(() -> ((JMenu) sub.createMenuItem()).getMenuComponents());
			SwingUtilities.invokeAndWait(((JMenuItem) entries[entries.length - 3])::doClick);
			long cut = drawn(frame);
			assertTrue(cut > 0 && cut < 9537, "the view draws the cloud cut by the plane: " + cut);
			SwingUtilities.invokeAndWait(((JMenuItem) entries[entries.length - 1])::doClick);
			assertEquals(9537, drawn(frame), "reset, the view draws every point again");
		} finally {
			AppState.getFilters().reset();
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
			SessionFixture.endCloudSession(document);
		}
	}

	/** The entries of the view's right-click menu, as the session's menu builder makes them. */
	private static List<MenuEntry> rightClick(ApplicationFrame frame) throws Exception {
		FlyWalkView3D view = frame.getView().getViewInstance();
		return FlyWalkView3DTest.onEdt(() -> frame.getContext().getMenuBuilder().buildContextMenu(new ClickContext(view, view, new Point(10, 10), false)));
	}

	/** Clicks the entry {@code index} of the right-click menu with the item selected. */
	private static void clickItemMenu(ApplicationFrame frame, Item2 item, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(item));
		List<MenuEntry> entries = rightClick(frame);
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) entries.get(index).createMenuItem()).doClick());
	}

	/** The points the view draws. */
	private static long drawn(ApplicationFrame frame) {
		List<PointGroup> groups = new ArrayList<>();
		CloudImportTest.collect(frame.getView().getViewInstance().getCanvas().getViewManager().getRootGroup(), groups);
		return groups.stream().mapToLong(PointGroup::getPointCount).sum();
	}
}
