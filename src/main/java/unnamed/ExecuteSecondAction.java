/*
 * Swing action that runs executeSecond on the toolbar's model each time it fires; the event itself
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteSecondAction extends AbstractAction
{
	final ModeToolBar owner;

	ExecuteSecondAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.executeSecond();
	}
}
