/*
 * Marks the shared AppContext instance as shown when fired. The owning panel is kept but is not
 * consulted.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowPanelAction2 extends AbstractAction {

	private static final long serialVersionUID = -5290487863856268655L;

	final ToolbarTablePanel owner;

	ShowPanelAction2(ToolbarTablePanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		AppContext context = AppContext.instance();
		context.setShown(true);
	}
}
