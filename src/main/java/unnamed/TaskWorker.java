package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Loads a document away from the event thread and runs the actions waiting for its end; the item
 * it loaded (null when it failed) is its result.
 */
public class TaskWorker extends SwingWorker<Item3, Void> {

	private final Document4 document;
	private final List<Runnable> finishedActions = new ArrayList<>();
	private Item3 result;

	public TaskWorker(Document4 document) {
		this.document = document;
	}

	/** Runs an action (on the event thread) when the load ends. */
	public void onFinished(Runnable action) {
		finishedActions.add(action);
	}

	@Override
	protected Item3 doInBackground() throws Exception {
		return document.load();
	}

	@Override
	protected void done() {
		try {
			result = get();
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
			result = null;
		}
		for (Runnable action : finishedActions) {
			action.run();
		}
	}

	/** The item loaded, or null when the load failed or is not finished. */
	public Item3 getResult() {
		return result;
	}
}
