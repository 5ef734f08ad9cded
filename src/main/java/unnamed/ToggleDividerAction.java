package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Clears the view-mode toggle of a view toolbar, hides the right divider button and shows the left one
 * (the reverse of {@link ShowPanelAction}).
 */
class ToggleDividerAction extends BoundComponentListener {

	final ViewToolbar owner;

	ToggleDividerAction(ViewToolbar owner, Object target, String key, Component component) {
		super(target, key, component);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		this.owner.viewModeToggle.setSelected(false);
		this.owner.rightDividerButton.setVisible(false);
		this.owner.leftDividerButton.setVisible(true);
	}
}
