package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
}
