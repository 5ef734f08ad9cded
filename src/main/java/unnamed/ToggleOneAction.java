/*
 * Swing action that flips toggle one on the toolbar's model and then applies it through
 * applyToggleOne.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOneAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleOneAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleOne(!owner.model.isToggleOne());
		owner.model.applyToggleOne();
	}
}
