/*
 * An action that clears its target document. The target is held as an Accessor and cast to
 * Document3 on firing, so it must be one.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearDocumentAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ActionGroup owner;
	private final Accessor target;

	ClearDocumentAction(ActionGroup owner, String s, Accessor target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {
		((Document3)target).clear();
	}
}
