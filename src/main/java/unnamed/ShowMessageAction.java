package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowMessageAction extends AbstractAction {

	final ActionHost owner;
	private final Attribute model;

	ShowMessageAction(ActionHost owner, String s, Attribute model) {
		super(s);
		this.owner = owner;
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		// Shows what the attribute's creator value stands for (its file or address).
		TypedValue.show(this.model.getCreator());
	}
}
