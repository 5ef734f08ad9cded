package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

/** The main window's view follows the document's changes, in a session behind the gate. */
class ModelViewManagerTest {

	/**
	 * Two boxes added to the document once the window is open (a 2 m cube at the origin, a 1 m cube at x=5): the
	 * view draws them, and a click on the top of each selects it.
	 */
	@Test
	void itemsAddedAfterTheWindowIsMadeAreDrawnAndAClickSelectsThem(@TempDir Path project) throws Exception {
		Document3 document = SessionFixture.startSession(project);
		GameHost canvas = ApplicationFrame.getInstance().getView().getViewInstance().getCanvas();
		try {
			Item2[] boxes = SessionFixture.twoBoxes(document);
			assertTrue(SessionFixture.drawnItems(canvas).containsAll(List.of(boxes)), "the view draws both boxes");
			SwingUtilities.invokeAndWait(ApplicationFrame.getInstance().getView().getViewInstance()::resetView); // both in sight
			SessionFixture.click(canvas, new MutablePoint3d(1, 1, 2));
			assertSame(boxes[0], SelectionManager.getInstance().getSelectedItem());
			SessionFixture.click(canvas, new MutablePoint3d(5.5, 0.5, 1));
			assertSame(boxes[1], SelectionManager.getInstance().getSelectedItem());
		} finally {
			SwingUtilities.invokeAndWait(() -> SelectionManager.getInstance().selectObject(null));
			SessionFixture.endCloudSession(document);
		}
	}
}
