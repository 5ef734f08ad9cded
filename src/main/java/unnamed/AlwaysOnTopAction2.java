/*
 * Keeps the owner window's always-on-top state in step with its checkbox, reading the box's
 * current selection each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction2 extends AbstractAction {

	final TopWindow owner;

	AlwaysOnTopAction2(TopWindow owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		boolean selected = owner.alwaysOnTopBox.isSelected();

		owner.setAlwaysOnTop(selected);
	}
}
