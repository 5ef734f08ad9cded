/*
 * Action listener that, on each action event, asks its owning ToolbarButton's context to apply
 * that button's item, passing true for both boolean flags.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ApplyAction extends BoundComponentListener {
	final ToolbarButton owner;

	ApplyAction(ToolbarButton owner, Object target, String key, Component component) {
		super(target, key, component);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		this.owner.getContext().apply(this.owner.item, true, true);
	}
}
