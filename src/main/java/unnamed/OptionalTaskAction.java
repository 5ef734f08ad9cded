package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OptionalTaskAction extends AbstractAction {

	final ImportedCloudNode owner;
	private final ProgressTask task;

	OptionalTaskAction(ImportedCloudNode owner, String s, ProgressTask task) {
		super(s);
		this.owner = owner;
		this.task = task;
	}

	/**
	 * Stops the task when fired, unless the task is null.
	 */
	public void actionPerformed(ActionEvent evt) {
		// A null task makes the action a no-op instead of throwing.
		if(task != null)
		{
			task.stop();
		}
	}
}
