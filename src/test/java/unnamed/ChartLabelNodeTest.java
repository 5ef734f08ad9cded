package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChartLabelNodeTest {

	/** A label holds an item when one of its tasks does; a label with no tasks holds none. */
	@Test
	void aLabelHoldsTheItemsOfAnyOfItsTasks() {
		WrappedItem wall = new WrappedItem();
		ChartLabelNode label = new ChartLabelNode("phase");
		ScheduleTask build = new ScheduleTask(label, "build");
		build.addChild(new GroupNode(wall));
		label.getTasks().add(build);
		label.getTasks().add(new ScheduleTask(label, "paint"));
		assertTrue(label.containsChildFor(wall));
		assertFalse(new ChartLabelNode("empty").containsChildFor(wall));
	}
}
