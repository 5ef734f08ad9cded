/*
 * Holds its owning entry frame but does nothing when fired, because actionPerformed is empty.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction22 extends AbstractAction {

	final EntryFrame owner;

	NoOpAction22(EntryFrame owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
	}
}
