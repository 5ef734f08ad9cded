package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action whose handler is empty, so firing it changes no server state.
 */
class ServerResetAction extends AbstractAction {

	final RouteEditorFrame owner;

	ServerResetAction(RouteEditorFrame owner, String s) {
		super(s);
		this.owner = owner;
	}

	// The action to carry out when the associated action event is
	// triggered.
	public void actionPerformed(ActionEvent e) {
	}
}
