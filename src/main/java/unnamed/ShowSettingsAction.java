/*
 * Passes the owner's settings panel together with the shared AppContext instance to Host.show each
 * time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSettingsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ToolbarTablePanel owner;

	ShowSettingsAction(ToolbarTablePanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		AppContext context = AppContext.instance();
		SettingsPanel pane = owner.getContext().getSettings();
		Host.show(pane, context);
	}
}
