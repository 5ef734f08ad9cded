package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs tasks on the event thread a little after they were asked for, so that many requests in a
 * row (while a spinner is held, for example) run the task once; a task asked for without pause
 * still runs at least once per interval.
 */
final class Debouncer {

	/** The timer of each task asked for and not yet run. */
	private static final Map<Runnable, Timer> pending = new HashMap<>();

	/** When each pending task was first asked for, in nanoseconds. */
	private static final Map<Runnable, Long> firstRequest = new HashMap<>();

	private Debouncer() {
	}

	/**
	 * Runs the task delayMillis after the last request for it, unless it has waited intervalNanos
	 * since its first pending request: then it runs at once.
	 */
	static void schedule(Runnable task, long intervalNanos, long delayMillis) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> schedule(task, intervalNanos, delayMillis));
			return;
		}
		long now = System.nanoTime();
		Long first = firstRequest.putIfAbsent(task, now);
		if (first != null && now - first >= intervalNanos) {
			runNow(task);
			return;
		}
		Timer timer = pending.get(task);
		if (timer == null) {
			timer = new Timer((int) Math.max(0, delayMillis), event -> runNow(task));
			timer.setRepeats(false);
			pending.put(task, timer);
			timer.start();
		} else {
			timer.restart();
		}
	}

	private static void runNow(Runnable task) {
		Timer timer = pending.remove(task);
		if (timer != null) {
			timer.stop();
		}
		firstRequest.remove(task);
		task.run();
	}
}
