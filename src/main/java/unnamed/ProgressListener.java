package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The stop button action of the progress panel of a {@link LegacyBatchJob}: stops the job when
 * fired.
 */
class ProgressListener extends AbstractAction {

	final LegacyBatchJob owner;

	ProgressListener(LegacyBatchJob owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stop();
	}
}
