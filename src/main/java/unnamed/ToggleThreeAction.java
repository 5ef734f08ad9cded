/*
 * Swing action that flips toggle three on the toolbar's model and then calls updateToggles with
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleThreeAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleThreeAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleThree(!owner.model.isToggleThree());
		owner.model.updateToggles(false);
	}
}
