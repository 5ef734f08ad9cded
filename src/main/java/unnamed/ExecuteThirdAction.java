/*
 * Swing action that runs executeThird on the toolbar's model each time it fires; the event itself
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteThirdAction extends AbstractAction
{
	final ModeToolBar owner;

	ExecuteThirdAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.executeThird();
	}
}
