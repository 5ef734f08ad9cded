/*
 * Action that, when fired, resumes every ProgressTask in the TaskChain it was built with, in the
 * order its iterator gives. The owning ControlWindow and the name are fixed at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

class ResetAllAction extends AbstractAction {
	
	final ControlWindow owner;
	private final TaskChain commands;
	
	ResetAllAction(ControlWindow owner, String name, TaskChain tasks) {
		super(name);
		this.owner = owner;
		commands = tasks;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		int mode = ProgressTask.getMode();
		Iterator<?> I = commands.getTasks().iterator();
		
		/* A zero mode skips the first hasNext check. */
		boolean skipCheck = mode == 0;
		
		// Each element is cast to ProgressTask before resume is called.
		while(skipCheck || I.hasNext()) {
			skipCheck = false;
			((ProgressTask) I.next()).resume();
		}
	}
}
