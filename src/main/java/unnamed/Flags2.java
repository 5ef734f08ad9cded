package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small dialog that shows the progress of a job: a message, a progress bar and a status line.
 * The setters may be called from any thread. A shared flag of the dialogs is held here as a static
 * field with its getter and setter.
 */
public class Flags2 {

	private static boolean enabled = true;

	private final JDialog dialog;
	private final JLabel label = new JLabel();
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel statusLabel = new JLabel();
	/** Whether the dialog's job has ended since it was last shown by {@link #show()} (guarded by the lock). */
	private boolean ended;
	private final Object lock = new Object();

	/**
	 * @param owner the window the dialog belongs to, or null
	 * @param modality the modality of the dialog
	 * @param message the message shown above the bar
	 * @param showProgress whether the progress bar is shown
	 * @param showStatus whether the status line is shown
	 * @param status the first status text, or null
	 */
	public Flags2(Window owner, Dialog.ModalityType modality, String message, boolean showProgress,
			boolean showStatus, String status) {
		dialog = new JDialog(owner, modality);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		label.setText(message);
		panel.add(label, BorderLayout.NORTH);
		progressBar.setStringPainted(true);
		progressBar.setVisible(showProgress);
		panel.add(progressBar, BorderLayout.CENTER);
		statusLabel.setText(status == null ? "" : status);
		statusLabel.setVisible(showStatus);
		panel.add(statusLabel, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
	}

	/** Shows or hides the dialog; a modal dialog blocks while it is shown. */
	public void setVisible(boolean visible) {
		dialog.setVisible(visible);
	}

	/** Whether the dialog is shown. */
	public boolean isVisible() {
		return dialog.isVisible();
	}

	/** Shows a text given to the dialog in its status line. */
	public void submit(String text) {
		setStatusText(text);
	}

	/**
	 * Shows the dialog until its job ends ({@link #hide()}); not at all when it has ended already. The dialog is
	 * shown on the event thread, which a hide then reaches after it; another thread waits for the hide.
	 */
	public void show() {
		synchronized (lock) {
			if (ended) {
				ended = false;
				return;
			}
			if (!SwingUtilities.isEventDispatchThread()) {
				final boolean[] done = new boolean[1];
				SwingUtilities.invokeLater(() -> {
					synchronized (lock) {
						if (ended || done[0]) {
							return;
						}
					}
					dialog.setVisible(true);
				});
				while (!ended) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
				done[0] = ended;
				ended = false;
				return;
			}
		}
		dialog.setVisible(true);
		synchronized (lock) {
			ended = false;
		}
	}

	/** Ends the dialog's job: hides it (on the event thread). */
	public void hide() {
		synchronized (lock) {
			ended = true;
			lock.notifyAll();
		}
		onEventThread(() -> dialog.setVisible(false));
	}

	/** The label of the message. */
	public JLabel getLabel() {
		return label;
	}

	public void setMessage(String message) {
		onEventThread(() -> {
			label.setText(message);
			dialog.pack();
		});
	}

	/** Sets the progress, as a fraction from 0 to 1. */
	public void setProgress(float fraction) {
		int percent = Math.round(Math.max(0f, Math.min(1f, fraction)) * 100f);
		onEventThread(() -> progressBar.setValue(percent));
	}

	public void setStatusText(String status) {
		onEventThread(() -> statusLabel.setText(status == null ? "" : status));
	}

	private static void onEventThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setFlagEnabled(boolean value) {
		enabled = value;
	}
}
