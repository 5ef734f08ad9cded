/*
 * Switches the application into the CLASHES tool mode when fired. The change goes straight through
 * the shared enum constant, not through the owning panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import app.benchmark.ToolMode;

class CLASHESAction extends AbstractAction {

	private static final long serialVersionUID = 4985700926601940098L;

	final ToolbarTablePanel owner;

	CLASHESAction(ToolbarTablePanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {

		ToolMode.CLASHES.activate();
	}
}
