package unnamed;

import java.util.TimerTask;

import javax.swing.JLabel;

/**
 * Timer task that writes the owner's pending text into a label, then restores its colors.
 */
class StatusLabelClearTask extends TimerTask {

	final OutlineLabel owner;
	private final JLabel label;

	/**
	 * Constructor assigns the label we are going 
	 * to clear to a member variable.
	 */
	StatusLabelClearTask(OutlineLabel owner, JLabel label) {
		this.owner = owner;
		this.label = label;
	}

	/**
	 * Implements the code in TimerTask for managing
	 * the label writes.
	 */
	public void run() {
		Settings4[] settings = FileUtil.current();
		label.setText(owner.lastText);
		// Empty text hides the label and resets its font; pending text is only cleared when
		// settings exist.
		if(owner.lastText.equals(""))
		{
			// Hide the label when there is no text.
			label.setVisible(false);
			label.setFont(owner.labelFont);
			if (settings != null) {
				owner.lastText = "";
			}
		}
		else
		{
			// Non-empty text is shown once and then consumed, so the next run finds nothing
			// pending.
			owner.lastText = "";
		}

		// Restore the label's colors.
		label.setForeground(owner.defaultColor);
		label.setBackground(owner.accentColor);
		// Non-opaque, so the background color set just above is not painted.
		label.setOpaque(false);
	}
}
