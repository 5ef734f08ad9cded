/*
 * A Swing Box laid out along the given axis. Its run method runs the task supplied at construction
 * on the caller's thread.
 */
package unnamed;

import javax.swing.Box;

final class RunnableBox extends Box {

	private static final long serialVersionUID = 1L;

	private final Runnable task;
	final SettingsDialog3 owner;
	
	RunnableBox(SettingsDialog3 owner, int i, Runnable task) {
		super(i);
		this.owner = owner;
		this.task = task;
	}

	public void run() {
		this.task.run();
	}
}
