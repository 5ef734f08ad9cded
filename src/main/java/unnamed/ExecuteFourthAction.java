/*
 * Swing action that runs executeFourth on the toolbar's model each time it fires; the event itself
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteFourthAction extends AbstractAction
{
	final ModeToolBar owner;

	ExecuteFourthAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.executeFourth();
	}
}
