/*
 * Calls apply on the callback given at construction each time the action fires. The owner plays no
 * part in that call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CallbackAction extends AbstractAction {

	final ActionProvider owner;
	private final Document2 callback;

	CallbackAction(ActionProvider owner, String s, Document2 callback) {
		super(s);
		this.owner = owner;
		this.callback = callback;
	}

	public void actionPerformed(ActionEvent e) {
		callback.apply();
	}
}
