/*
 * Stops the owning batch job when fired, leaving everything about stopping to that job's stop
 * method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopTaskAction2 extends AbstractAction {

	final LegacyBatchJobV2 owner;

	StopTaskAction2(LegacyBatchJobV2 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.stop();
	}
}
