package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScheduleTest {

	private static ScheduleTask task(Document5 document, String name, int startDay, int endDay) {
		ScheduleTask task = new ScheduleTask(null, name);
		task.setDocument(document);
		task.getStart().set(2026, Calendar.JANUARY, startDay, 0, 0, 0);
		task.getEnd().set(2026, Calendar.JANUARY, endDay, 0, 0, 0);
		task.getStart().set(Calendar.MILLISECOND, 0);
		task.getEnd().set(Calendar.MILLISECOND, 0);
		return task;
	}

	private static WrappedItem item(String key) {
		WrappedItem item = new WrappedItem();
		item.setKey(key);
		return item;
	}

	@Test
	void overlappingTasksOnTheSameItemFillTheClashTable() {
		Document5 document = new Document5(new AppContext2());
		Schedule schedule = document.getModel();
		WrappedItem wall = item("wall");
		WrappedItem slab = item("slab");
		ScheduleTask build = task(document, "build", 1, 10);
		ScheduleTask paint = task(document, "paint", 5, 12);
		ScheduleTask pour = task(document, "pour", 6, 8);
		ScheduleTask later = task(document, "later", 20, 25);
		build.createChild(wall, true);
		paint.createChild(wall, true);
		pour.createChild(slab, true);
		later.createChild(wall, true);
		assertSame(document.findGroupNode(wall), build.getChildren().get(0));
		assertEquals(List.of(build, paint, later), document.findGroupNode(wall).getEvents());

		List<Itinerary> clashes = Itinerary.findAllOverlaps(List.of(build, paint, pour, later));
		assertEquals(1, clashes.size());
		Itinerary clash = clashes.get(0);
		assertEquals(List.of(build, paint), clash.getDays());
		assertEquals(paint.getStart(), clash.getStart());
		assertEquals(build.getEnd().getTimeInMillis(), clash.getEnd().getTimeInMillis());
		assertEquals(5.0, clash.getDuration(), 1e-9);
		assertTrue(build.isSelected() && paint.isSelected());
		assertFalse(pour.isSelected() || later.isSelected());

		schedule.setItineraries(clashes);
		SceneNode table = schedule.buildTree();
		assertEquals(1, table.getChildren().size());
		ScheduleEntry row = (ScheduleEntry) table.getChildren().get(0).getEntry().getNode();
		assertSame(clash, row.getItinerary());
		assertEquals(List.of(clash), schedule.findItinerariesFor(paint));
		assertTrue(schedule.findItinerariesFor(pour).isEmpty());
		assertEquals(1, paint.createMenu(false).getChildren().size());
		assertEquals(0, later.createMenu(false).getChildren().size());

		assertNotNull(paint.removeChildFor(wall, true));
		assertEquals(List.of(build, later), document.findGroupNode(wall).getEvents());
		assertTrue(Itinerary.findAllOverlaps(List.of(build, paint, pour, later)).isEmpty());
	}
}
