/*
 * Action listener that, whenever fired, selects the owning ViewToolbar's view-mode toggle, hides
 * its left divider button and shows its right one.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ShowPanelAction extends BoundComponentListener {
	final ViewToolbar owner;

	ShowPanelAction(ViewToolbar owner, Object target, String key, Component component) {
		super(target, key, component);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		this.owner.viewModeToggle.setSelected(true);
		this.owner.leftDividerButton.setVisible(false);
		this.owner.rightDividerButton.setVisible(true);
	}
}
