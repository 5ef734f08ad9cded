/*
 * Builds a date dialog, gives its date to both the data panel and the detail panel, and then
 * repaints the owner frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction2 extends AbstractAction {

	final MainFrame6 owner;

	ResetAction2(MainFrame6 owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		DateTimeDialog datePanel = new DateTimeDialog(2);
		owner.dataPanel.setDate(datePanel.getDate());
		owner.detailPanel.setDate(datePanel.getDate());		
		owner.repaint();
	}
}
