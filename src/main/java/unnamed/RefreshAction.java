/*
 * Action listener that refreshes its bound target on every action event; the target must be an
 * EventDispatcher, or the cast throws ClassCastException.
 */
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
		// Refreshes the dispatcher the action is bound to.
		((EventDispatcher) this.target).refresh();
	}
}
