package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Loads files one after the other on a worker thread, telling the progress (in percent, with the
 * name of the file) to its listener and the outcome of each to its log, and runs an action when
 * all are done.
 */
public class ExportWorker extends SwingWorker<Integer, Void> {

	private final Component parent;
	private final Flags2 progressDialog;
	private final BiConsumer<Float, String> listener;
	private final Runnable onDone;
	private final List<TaskProgress> results = new ArrayList<>();
	private Log2 logger;

	/**
	 * @param parent the window the work is done for, or null
	 * @param progressDialog the dialog showing the progress, or null
	 * @param listener told the progress (percent) and the file being loaded
	 * @param onDone run on the event thread when all files are done
	 */
	public ExportWorker(Component parent, Flags2 progressDialog, BiConsumer<Float, String> listener, Runnable onDone) {
		this.parent = parent;
		this.progressDialog = progressDialog;
		this.listener = listener;
		this.onDone = onDone;
	}

	/** The files to load; fill it before {@link #execute()}. */
	public List<TaskProgress> results() {
		return results;
	}

	public Log2 getLogger() {
		return logger;
	}

	public void setLogger(Log2 logger) {
		this.logger = logger;
	}

	/** Loads the files; the number loaded. */
	@Override
	protected Integer doInBackground() {
		int loaded = 0;
		int total = results.size();
		for (int i = 0; i < total && !isCancelled(); i++) {
			TaskProgress task = results.get(i);
			String name = task.getFile() == null ? "" : task.getFile().getName();
			listener.accept(100f * i / total, name);
			try {
				task.load();
				loaded++;
				if (logger != null) {
					logger.logInfo(name);
				}
			} catch (LoadException | RuntimeException e) {
				Log.error(e, name);
				if (logger != null) {
					logger.logError(name + ": " + e.getMessage());
				}
				// the log's entry is not in the tray: the error is posted there, as the cloud imports post theirs
				EventDispatcher tray = AppContext.getDispatcher();
				if (tray != null) {
					SwingUtilities.invokeLater(() -> tray.open(new Object[] { name }).logLine(e.getMessage()));
				}
			}
		}
		listener.accept(100f, "");
		return loaded;
	}

	@Override
	protected void done() {
		if (onDone != null) {
			onDone.run();
		}
	}
}
