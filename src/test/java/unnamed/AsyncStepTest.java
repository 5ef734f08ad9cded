package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint3d;

/** The tool steps of the main window's tool panels, given their picks by clicks in the 3D view. */
class AsyncStepTest {

	/**
	 * From the main window: the two boxes shown in the view, the ruler chosen from the arrow menu of the tool panels'
	 * first button; a click on the top of the 2 m cube and one on the top of the 1 m cube give their distance, and their
	 * segment is drawn in the view.
	 */
	@Test
	void theRulerMeasuresBetweenTwoPointsClickedInTheView(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		List<JButton> buttons = SessionFixture.all(SessionFixture.find(frame.getActionPanel(), ExportToolBar.class), JButton.class);
		try {
			SessionFixture.twoBoxes(document);
			SwingUtilities.invokeAndWait(buttons.get(0)::doClick); // opens the document in the view
			// the empty entry of the project panel's documents chosen, the action panel shows the tool panels
			JComboBox<?> documents = SessionFixture.find(frame.getProjectPanel().getPanel(), JComboBox.class);
			SwingUtilities.invokeAndWait(() -> documents.setSelectedItem(null));
			ActionButtonPanel first = SessionFixture.find(SessionFixture.find(frame.getActionPanel(), ToolPanels.class), ActionButtonPanel.class);
			SwingUtilities.invokeAndWait(first.getArrowButton()::doClick);
			JPopupMenu menu = null;
			for (int i = 0; i < 50 && menu == null; i++, Thread.sleep(100)) {
				menu = FlyWalkView3DTest.onEdt(() -> Arrays.stream(MenuSelectionManager.defaultManager().getSelectedPath())
						.filter(JPopupMenu.class::isInstance).map(JPopupMenu.class::cast).findFirst().orElse(null));
			}
			assertNotNull(menu, "the arrow opens the menu of the panel's tools");
			MenuElement[] entries = menu.getSubElements();
			SwingUtilities.invokeAndWait(((JMenuItem) entries[entries.length - 1])::doClick); // the ruler, the last tool
			AsyncStep ruler = SelectionManager.getInstance().getActiveInput();
			assertTrue(ruler instanceof RulerTool);

			GameHost canvas = frame.getView().getViewInstance().getCanvas();
			SwingUtilities.invokeAndWait(frame.getView().getViewInstance()::resetView); // both boxes in sight
			SessionFixture.click(canvas, new MutablePoint3d(1, 1, 2));
			SessionFixture.click(canvas, new MutablePoint3d(5.5, 0.5, 1));
			for (int i = 0; i < 50 && ruler.getFuture() == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(ruler.getFuture(), "the ruler measures once it has its two clicks");
			assertEquals(StepStatus.SUCCESS, ruler.getFuture().get());
			// its segment is added and selected: from (1, 1, 2) to (5.5, 0.5, 1), sqrt(4.5^2 + 0.5^2 + 1^2) long
			Feature2 segment = (Feature2) SelectionManager.getInstance().getSelectedItem();
			assertTrue(document.getDataSet().getRoot().getLeafItems().contains(segment));
			assertEquals(2, segment.getPoint(0, false).z, 1e-9);
			assertEquals(1, segment.getPoint(1, false).z, 1e-9);
			assertEquals(Math.sqrt(21.5), segment.getLength(), 0.02); // the clicks fall within a pixel of the points
			assertTrue(SessionFixture.drawnItems(canvas).contains(segment), "the segment is drawn in the view");
		} finally {
			SwingUtilities.invokeAndWait(buttons.get(1)::doClick); // closes the document in the view
			SessionFixture.endCloudSession(document);
		}
	}
}
