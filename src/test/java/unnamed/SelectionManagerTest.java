package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
}
