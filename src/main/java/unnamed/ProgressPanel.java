/*
 * A horizontal strip with a right-aligned label, a 0–100 progress bar and an icon button, used to
 * report how far a task has got. Progress is kept both in a float field and in the bar. Each
 * progress setter updates both while holding the panel's lock, and the bar gets the value
 * truncated to an int. Callers can drive the panel directly, through the static helpers (which do
 * nothing when given a null panel), or by registering it as a PropertyChangeListener. startTask
 * clears the cancelled flag, onDone completes the bar, and close disposes the enclosing frame only
 * when closeWhenDone was set.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class ProgressPanel extends JPanel implements ActionListener, PropertyChangeListener {

	private JLabel label;
	private JProgressBar progressBar;
	private boolean closeWhenDone = false;
	/**
	 * Kept as a float so that fractional steps from addProgress add up. For example, adding 0.4
	 * three times gives 1.2, so the bar shows 1 instead of staying at 0.
	 */
	private float progress = 0;
	private JButton button;
	/**
	 * Package-private so that startTask can reset it directly; isCancelled, isCanceled and
	 * isActive all report it.
	 */
	boolean cancelled = false;

	private static final String[] strings;
	// decodes the string constants of this class
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 31;
		int pos = -1;
		int key = 70;
		boolean secondPart = false;
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 60;
					break;
				}
				// Each character is XORed with the key combined with a mask that repeats every
				// seven positions.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The length of the next chunk is the code of the character just after the current
			// chunk; the pos++ at the top of the loop then skips that length character.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first data string is used up, the loop switches once to a second one with
			// its own chunk length and key; running out of that one ends the loop.
			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 16;
			pos = -1;
			key = 58;
		}
		strings = decoded;
	}

	public void setCloseWhenDone(boolean closeWhenDone) {
		this.closeWhenDone = closeWhenDone;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public JButton getButton() {
		return button;
	}

	public JLabel getLabel() {
		return label;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Whether the job shown by the panel was cancelled; false without a panel. */
	public static boolean isCanceled(ProgressPanel panel) {
		return panel != null && panel.isCancelled();
	}

	/** Whether the user may cancel the job: shows or hides the cancel button. */
	public void setCancelable(boolean cancelable) {
		if (button != null) {
			button.setVisible(cancelable);
			button.setEnabled(cancelable);
		}
	}

	public void setButtonAction(Action action) {
		if (button == null) {
			return;
		}
		String txt = button.getText();
		String tt = button.getToolTipText();
		Icon icon = button.getIcon();
		// Swing's setAction reconfigures text, icon and tooltip from the Action, so the icon set
		// before the call is put back afterwards when there was one.
		button.setAction(action);
		if (icon != null) {
			button.setIcon(icon);
		}
	}

	public void setComponentsVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisible(visible);
		}
		if (button != null) {
			button.setVisible(visible);
		}
		if (label != null) {
			label.setVisible(visible);
		}
		validate();
	}

	public void setState(boolean showProgressBar, boolean showButton, boolean showText, String text,
			int progressPercent) {
		// The percentage is stored unclamped, while the bar's range model clamps to 0–100. For
		// example, 150 leaves the field at 150 but the bar shows 100.
		int steps = progressPercent;
		progress = steps;
		if (progressBar != null) {
			progressBar.setVisible(showProgressBar);
			progressBar.setValue(steps);
		}
		if (button != null) {
			button.setVisible(showButton);
		}
		if (label != null) {
			label.setText(text);
			label.setVisible(showText);
		}
		validate();
	}

	public void setLabelText(String text) {
		label.setText(text);
	}

	public void setLabelVisible(boolean visible) {
		label.setVisible(visible);
	}

	public ProgressPanel() {
		this(true);
	}

	/**
	 * Panel containing a button, a progress bar and a label. It listens for
	 * {@link PropertyChangeEvent}s, so you can use it to track the progress of
	 * a task.
	 */
	public ProgressPanel(boolean useLabel) {
		String args = "";
		if (!useLabel) {
			String labelText = strings[1];
		}
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Alignment 4 is SwingConstants.RIGHT; the label stays hidden until setState or
		// setVisibleParts shows it.
		label = new JLabel(strings[4], 4);
		add(label);
		label.setVisible(false);
		progressBar = new JProgressBar(0, 100);
		setProgressValue(0);
		progressBar.setStringPainted(true);
		progressBar.setForeground(Palette.AMBER);
		// UIManager.put changes application-wide look-and-feel defaults, which affects components
		// created afterwards, not just this bar.
		UIManager.put(strings[0], Color.black);
		UIManager.put(strings[6], Color.black);
		progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(0, 0, 0, 5)));
		add(progressBar);
		button = new JButton();
		ImageIcon icon = IconLoader.loadIcon(strings[5], strings[3], 12);
		button.setIcon(icon);
		button.setVisible(false);
		add(button);

		// Runs after the icon is set, so setButtonAction can restore that icon once the Action has
		// been applied.
		setButtonAction(new SetFlagAction(this, args));
		setOpaque(true);
		validate();
	}

	public void close() {
		// A null cursor makes the panel inherit its parent's cursor.
		setCursor(null);
		if (closeWhenDone) {
			SwingUiHelper.toFrame(this).dispose();
		}
	}

	/** The task shown ended: a task that did not fail is shown complete; the panel then closes as set. */
	public void onDone(boolean failed) {
		// Leaving indeterminate mode lets the bar show its value; a failed task keeps whatever
		// value it last reached.
		setIndeterminate(false);
		if (!failed) {
			setProgressValue(100);
		}
		close();
	}

	public void addProgress(float progress) {
		synchronized (this) {// synchronized para chequear que ni el progress
								// bar
			// ni la variable progress se queden desincornizadas
			this.progress += progress;
			// The int cast truncates, so a progress of 42.9 shows as 42.
			progressBar.setValue((int) this.progress);
		}
	}

	public void setProgressExact(float progress) {
		synchronized (this) {// synchronized para chequear que ni el progress
								// bar
			// ni la variable progress se queden desincornizadas
			this.progress = progress;
			progressBar.setValue((int) this.progress);
		}
	}

	public void setProgressValue(int progress) {
		synchronized (this) {// synchronized para chequear que ni el progress
								// bar
			// ni la variable progress se queden desincornizadas
			this.progress = progress;
			progressBar.setValue((int) this.progress);
		}
	}

	public void setProgressRatio(long current, long max) {
		// Computed in double before truncation, so current 3 and max 8 give 37.5, which becomes
		// 37. A max of 0 gives infinity, cast to Integer.MAX_VALUE, or NaN when current is also 0,
		// cast to 0.
		int value = (int) (100.0 * current / max);
		synchronized (this) {// synchronized para chequear que ni el progress
								// bar
			// ni la variable progress se queden desincornizadas
			this.progress = value;
			progressBar.setValue((int) this.progress);
		}
	}

	public float getProgress() {
		return progress;
	}

	public void propertyChange(PropertyChangeEvent evt) {

		// Only events for the property named by strings[2] are handled.
		if (strings[2] == evt.getPropertyName()) {
			// Unboxing throws ClassCastException for a non-Integer new value and
			// NullPointerException for null.
			int progress = (Integer) evt.getNewValue();
			setProgressValue(progress);
		}
	}

	/** Invoked when an action occurs. */
	public void actionPerformed(ActionEvent arg0) {
	}

	public void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}

	/**
	 * Besides the panel itself, only the progress bar is toggled; the label and button keep their
	 * own visibility.
	 */
	public void setVisible(boolean state) {
		super.setVisible(state);
		progressBar.setVisible(state);
		validate();
	}

	public void setVisibleParts(boolean processBar, boolean showButton, boolean text) {
		// The panel itself is hidden only when all three parts are hidden.
		super.setVisible(processBar || showButton || text);
		if (progressBar != null) {
			progressBar.setVisible(processBar);
		}
		if (button != null) {
			button.setVisible(showButton);
		}
		if (label != null) {
			label.setVisible(text);
		}
		validate();
	}

	/**
	 * True only for a non-null panel whose cancelled flag is set.
	 */
	public static boolean isActive(ProgressPanel progressPanel) {
		if (progressPanel != null) {
			if (progressPanel.isCancelled()) {
				return true;
			}
		}
		return false;
	}

	public static void startTask(ProgressPanel progressPanel, String txt, double steps) {
		if (progressPanel != null) {
			// Clears the flag and shows bar, button and text starting from 0, then moves to steps
			// truncated to an int: 12.7 becomes 12.
			progressPanel.cancelled = false;
			progressPanel.setState(true, true, true, txt, 0);
			setProgressTo(progressPanel, steps);
		}
	}

	public static void hideProgress(ProgressPanel progressPanel) {
		if (progressPanel != null) {
			progressPanel.setComponentsVisible(false);
		}
	}

	public static void advanceBy(ProgressPanel progressPanel, double steps) {
		if (progressPanel != null) {
			progressPanel.addProgress((float) steps);
		}
	}

	public static void setProgressTo(ProgressPanel progressPanel, double steps) {
		if (progressPanel != null) {
			progressPanel.setProgressValue((int) steps);
		}
	}

	public static double progressOf(ProgressPanel progressPanel) {
		if (progressPanel != null) {
			return progressPanel.progress;
		}
		// A null panel reports 0.
		return 0.0F;
	}
}
