package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the help button of the entry editor; its handler is empty, like the help actions of
 * the other editors.
 */
class CommandListener extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final EntryEditorFrame owner;

	CommandListener(EntryEditorFrame owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
