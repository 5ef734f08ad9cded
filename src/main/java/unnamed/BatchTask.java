package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Task scheduling several items at once.<br>
 * Each item is scheduled with {@link TaskScheduler} and tracked through the
 * results it publishes.<br>
 * Stopping marks the items still running as done.<br>
 * The task ends once no item is ongoing or pending.
 *
 */
public class BatchTask extends ProgressTask implements ResultListener {

	/** Item statuses */
	private Map<DataItem, ScanStatus> statuses;
	/** Items cancelled by {@link #stop()} */
	private Set<DataItem> cancelledKeys;
	/** Message shown to user */
	private String title;
	/** Listener to results */
	private Consumer<AbstractNode> listener2;

	/**
	 * Constructor
	 * 
	 * @param toScan List of item to scan.
	 * @param title Message shown to user.
	 * @param progressListener Progress panel, may be null
	 * @param listener Listener to results
	 */
	public BatchTask(@TypeUseAnnotation List<DataItem> toScan, String title, @TypeUseMarker ProgressPanel progressListener,
			Consumer<AbstractNode> listener) {
		super(progressListener);
		statuses = new HashMap<>();
		cancelledKeys = new HashSet<>();
		register();
		this.title = title != null ? title : strings[2];
		for(DataItem t : toScan) {
			// Register
			statuses.put(t, ScanStatus.ONGOING);
			// Prepare
			TaskScheduler.schedule(t);
		}
		this.listener2 = listener;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		ProgressPanel p = getListener();
		if(p != null) { p.setButtonAction(new ToggleAction(this, "")); }

		// Set listener to show progress
		ProgressPanel.startTask(p, this.title, 0);
		if(p != null) {
			p.setIndeterminate(statuses.size() == 1);
		}

		// Wait for completion of all items
		do {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e0) {
				Log.LOG.debug(Log.format(e0));
			}
		} while(countActive() != 0);

		// Clean
		ProgressPanel.hideProgress(getListener());
		finishTask();
		return null;
	}

	/**
	 * @return How many items are {@link ScanStatus#ONGOING} or
	 *         {@link ScanStatus#PENDING}
	 */
	private int countActive() {
		int result = 0;
		for(Map.Entry<DataItem, ScanStatus> entry : statuses.entrySet()) {
			if(entry.getValue() == ScanStatus.ONGOING || entry.getValue() == ScanStatus.PENDING)
				result++;
		}
		return result;
	}

	/**
	 * Register to receive {@link DispatchTask}'s results.
	 */
	private void register() {
		TaskScheduler.addListener(this);
	}

	/**
	 * Unregister from {@link DispatchTask}'s publication.
	 */
	private void unregister() {
		TaskScheduler.removeListener(this);
	}

	@Override
	public void stop() {
		this.stopRequested = true;
		for(Map.Entry<DataItem, ScanStatus> entry : statuses.entrySet()) {
			DataItem key = entry.getKey();
			ScanStatus status = entry.getValue();
			if(status == ScanStatus.ONGOING || status == ScanStatus.PENDING) {
				key.markDone();
				cancelledKeys.add(key);
			}
		}
		if(getListener() != null) {
			getListener().setIndeterminate(true);
			String message = Messages.get(strings[1]);
			getListener().setLabelText(message);
			getListener().setVisibleParts(true, false, true);
		}
	}

	/**
	 * Prepare to close
	 */
	private void finishTask() {
		if(getListener() != null) {
			getListener().setIndeterminate(false);
		}
		unregister();
		super.stop();
	}

	@Override
	public void done() {
		super.done();
		unregister();
	}

	// Handle #DispatchTask's progress
	@Override
	public void onResult(DispatchTask result) {
		AbstractNode n = result != null ? result.getNode() : null;
		if(n == null)
			return;
		DataItem t = n.getItem();
		if(t != null) {
			boolean cancelled = cancelledKeys.contains(t);
			ScanStatus status = n.getMode();
			switch(status) {
				case DONE_SUCCESS:
				case DONE_FAIL:
					// Unlock item
					if(cancelled) {
						t.releaseFile();
					}
					// Update item
					else if(t.file != null) {
						Path p1 = t.file.resolve(strings[0]);
						t.target.file = p1;
					}
					// Update item status
					statuses.put(t, status);
					break;
				default:
					break;
			}
		}
		setProgress((int) (Math.min((double) (100 * (statuses.size() - countActive())) / statuses.size(), 100)));
		// Pass result to listener
		if(this.listener2 != null) {
			this.listener2.accept(n);
		}
	}

	/**
	 * Creates and starts a task for a single item
	 * 
	 * @param input3 Data input
	 * @param panel Progress panel
	 * @param title Message shown to user
	 * @param arg0 Listener to results
	 * @return The started task
	 */
	public static ProgressTask createTask(int context2, String context, GameHost progression, geometry.Point3 text,
			Document3 context3, List<PersistentMap> input, Object input2, Point context4, Attribute context5,
			ItemNode input3, Path parent3, ProgressPanel panel, String title, double size, double count2,
			Consumer<AbstractNode> arg0) {
		List<DataItem> toScan = new ArrayList<>();
		// Add item to task
		DataItem t = TaskScheduler.createTask(context2, context, progression, text, context3, input2, context4, context5, input3, parent3, panel,
				title, size, count2);
		if(t != null) {
			toScan.add(t);
		}
		// Create task
		ProgressTask s = new BatchTask(toScan, title, panel, arg0);
		s.execute();
		return s;
	}

	// String pool
	private static final String[] strings;
	static {
		// Decodes the string pool
		String[] pool = new String[3];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 11;
		int pos = -1;
		int key = 123;
		if (data.isEmpty()) Arrays.fill(pool, ""); else for(;;) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 88;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 15;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while(k < chars.length);
			pool[count++] = new String(chars).intern();
			if((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = pool;
	}

}
