/*
 * Swing action that flips toggle six on the toolbar's model, with no follow-up update call.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleSixAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleSixAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleSix(!owner.model.isToggleSix());
	}
}
