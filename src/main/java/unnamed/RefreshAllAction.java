/*
 * Action that, when fired, pauses every ProgressTask in the TaskChain it was built with, in the
 * order its iterator gives. The owning ControlWindow and the name are fixed at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

 class RefreshAllAction extends AbstractAction {
	final ControlWindow owner;
	private final TaskChain commands;
	
	RefreshAllAction(ControlWindow owner, String name, TaskChain tasks) {
		super(name);
		this.owner = owner;
		commands = tasks;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int flag = ProgressTask.getFlag();
		Iterator<?> I = commands.getTasks().iterator();
		
		/* A non-zero flag skips the first hasNext check. */
		boolean skipCheck = flag != 0;
		
		// Each element is cast to ProgressTask before pause is called.
		while(skipCheck || I.hasNext()) {
			skipCheck = false;
			((ProgressTask) I.next()).pause();
		}
	}
}
