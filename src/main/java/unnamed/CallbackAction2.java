/*
 * Calls apply on the campaign item given at construction each time the action fires. The owner
 * plays no part in that call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CallbackAction2 extends AbstractAction {

	final CallbackOwner owner;
	private final CampaignItem callback;

	CallbackAction2(CallbackOwner owner, String s, CampaignItem callback) {
		super(s);
		this.owner = owner;
		this.callback = callback;
	}

	public void actionPerformed(ActionEvent e) {
		callback.apply();
	}
}
