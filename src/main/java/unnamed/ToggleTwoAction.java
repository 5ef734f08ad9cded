/*
 * Swing action that flips toggle two on the toolbar's model, with no follow-up update call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleTwoAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleTwoAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleTwo(!owner.model.isToggleTwo());
	}
}
