/*
 * Named Swing action whose handler does nothing, so firing it has no effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction
{
	final MainFrame6 owner;

	NoOpAction(final MainFrame6 owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{

	}
}
