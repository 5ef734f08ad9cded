/*
 * Forwards the action to the owner frame's exportResults method, which does the export.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportResultsAction extends AbstractAction {

	final MainFrame4 owner;

	ExportResultsAction(MainFrame4 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.exportResults();
	}
}
