package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TaskChainTest {

	@Test
	void runsItsTasksOneAfterTheOther() throws Exception {
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		List<ProgressTask> tasks = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			String name = "task" + i;
			tasks.add(new ProgressTask((ProgressPanel) null) {
				@Override
				public Integer doInBackground() {
					ran.add(name);
					backgroundDone = true;
					return 0;
				}
			});
		}
		TaskChain chain = new TaskChain(tasks, null, 1);
		assertEquals(1, chain.run());
		long end = System.currentTimeMillis() + 10000;
		while (!tasks.stream().allMatch(ProgressTask::isDone) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(tasks.stream().allMatch(ProgressTask::isDone));
		// one at a time (the chain's count): each starts when the one before is done
		assertEquals(Arrays.asList("task0", "task1", "task2"), ran);
	}

	/** After the user drags the button column to another place, its cells still show and fire its button. */
	@Test
	void theTaskTablesButtonColumnKeepsItsButtonWhenMoved() {
		PropertyStore properties = new PropertyStore();
		JButton button = new JButton();
		AtomicInteger fired = new AtomicInteger();
		button.addActionListener(e -> fired.incrementAndGet());
		properties.put("go", button);
		TaskTablePanel panel = new TaskTablePanel(null, new String[] { "task", "go", "progress" }, properties);
		JTable table = panel.getTable();
		((DefaultTableModel) table.getModel()).addRow(new Object[] { "task", "", "" });
		table.moveColumn(1, 2);
		assertTrue(SwingUtilities.isDescendingFrom(button, table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)));
		Rectangle cell = table.getCellRect(0, 2, false);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
		assertEquals(1, fired.get());
	}
}
