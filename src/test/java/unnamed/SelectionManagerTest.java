package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

class SelectionManagerTest {

	private final List<SelectionModel> events = new ArrayList<>();
	private final SelectionListener listener = events::add;

	@BeforeEach
	void clearWhatOtherTestsSelected() {
		SelectionManager.getInstance().selectObject(null);
		SelectionManager.getInstance().hoverObject(null);
	}

	@AfterEach
	void tearDown() {
		SelectionManager.getInstance().clearSelection();
		SelectionManager.getInstance().removeListener(listener);
		AppState.getFilters().reset(); // each WrappedItem made here joins the program's filters: later views would draw no point
	}

	@Test
	void selectingAnItemTellsTheListenersAndClearingDeselectsIt() {
		SelectionManager manager = SelectionManager.getInstance();
		manager.addListener(listener);
		WrappedItem first = new WrappedItem();
		WrappedItem second = new WrappedItem();
		manager.selectObject(first);
		assertSame(first, manager.getSelectedItem());
		assertEquals(1, events.size());
		assertEquals(EventType.SELECTION_CHANGED, events.get(0).getState());
		assertEquals(List.of(first), events.get(0).getSelectedNodes());
		manager.selectObject(second);
		assertSame(second, manager.getSelectedItem());
		assertEquals(List.of(first), events.get(1).getRootNodes());
		assertEquals(List.of(second), events.get(1).getSelectedNodes());
		manager.clearSelection();
		assertNull(manager.getSelectedItem());
		assertEquals(List.of(second), events.get(2).getRootNodes());
		manager.hoverObject(first);
		assertSame(first, manager.getHoveredItem());
		assertEquals(EventType.HOVER_CHANGED, events.get(3).getState());
		assertSame(first, events.get(3).getLead());
		manager.hoverObject(null);
	}

	@Test
	void treeClicksMakeTheClickedObjectTheActiveOne() {
		SelectionManager manager = SelectionManager.getInstance();
		Document3 campaign = new Document3("north", null, false);
		CampaignGroup group = new CampaignGroup("site", CampaignType.POINT_CLOUD, new ArrayList<>(List.of(campaign)));
		manager.selectFromEvent(group);
		assertSame(group, manager.getActiveObject());
		CampaignItem level = new CampaignItem(campaign.getInfoList(), "ground", null);
		manager.selectFromEvent(level);
		assertSame(level, manager.getCurrentScene());
		assertSame(level, manager.getActiveObject());
		WrappedItem item = new WrappedItem();
		manager.selectFromEvent(item);
		assertSame(item, manager.getSelectedItem());
		assertSame(item, manager.getActiveObject());
	}

	@Test
	void selectingSeveralRowsMakesASelectionGroup() {
		SelectionManager manager = SelectionManager.getInstance();
		manager.addListener(listener);
		WrappedItem first = new WrappedItem();
		WrappedItem second = new WrappedItem();
		manager.setSelectionGroupFromList(List.of(first, second), true, null);
		assertTrue(manager.hasSelectionGroup());
		assertTrue(manager.isInSelectionGroup(first) && manager.isInSelectionGroup(second));
		SelectionModel event = events.get(events.size() - 1);
		assertEquals(EventType.MULTI_SELECTION_LIGHT, event.getState());
		assertEquals(java.util.Set.of(first, second), event.getNodeSet());
		manager.selectObject(first);
		assertFalse(manager.hasSelectionGroup());
		assertSame(first, manager.getSelectedItem());
	}

	@Test
	void choosingACoordinateSystemTellsTheModelObservers() {
		if (AppContext.getInstance() == null) {
			new AppContext2();
		}
		SelectionManager manager = SelectionManager.getInstance();
		Item3 frame = new Item3();
		List<Object> told = new ArrayList<>();
		java.util.Observer observer = (model, item) -> told.add(item);
		manager.addModelObserver(observer);
		try {
			manager.selectModel(frame);
			assertSame(frame, manager.getSelectionModel().getValue());
			assertEquals(List.of(frame), told);
		} finally {
			manager.removeModelObserver(observer);
		}
	}

	/**
	 * From the main window: a document of a 2 m cube at the origin and a 1 m cube at x=5, opened in the view; a
	 * click on the 2 m cube selects it, a click on empty space clears the selection.
	 */
	@Test
	void aClickInTheViewSelectsTheItemUnderThePointer(@TempDir Path project) throws Exception {
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame frame = ApplicationFrame.getInstance();
		List<JButton> buttons = SessionFixture.all(SessionFixture.all(frame.getActionPanel(), ExportToolBar.class).get(0), JButton.class);
		try {
			Item2[] boxes = SessionFixture.twoBoxes(document);
			Item2 big = boxes[0];
			Item2 small = boxes[1];
			SwingUtilities.invokeAndWait(buttons.get(0)::doClick); // opens the document in the view
			GameHost canvas = frame.getView().getViewInstance().getCanvas();

			MutablePoint2d top = canvas.project(new MutablePoint3d(1, 1, 2));
			click(canvas, (int) top.x, (int) top.y);
			assertSame(big, SelectionManager.getInstance().getSelectedItem());
			click(canvas, 2, 2);
			assertNull(SelectionManager.getInstance().getSelectedItem());
		} finally {
			SwingUtilities.invokeAndWait(buttons.get(1)::doClick); // closes it
			AppContext3.getInstance().removeDocument(document);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** A left click of the user at the pixel: press, release and click. */
	private static void click(GameHost canvas, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
