package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class RefreshAction extends BoundComponentListener {
	final ViewToolbar owner;

	RefreshAction(ViewToolbar owner, Object target, String key, Component component) {
		super(target, key, component);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Reloads the owner's viewer.
		this.owner.viewer.refresh();
	}
}
