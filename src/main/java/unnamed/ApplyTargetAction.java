/*
 * Swing action that attaches the target frame, fixed at construction, to the owner frame's
 * controller each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyTargetAction extends AbstractAction
{
	final MainFrame6 owner;
	private final MainFrame6 target;

	ApplyTargetAction(final MainFrame6 owner, final String name, final MainFrame6 target)
	{
		super(name);
		this.owner=owner;
		this.target=target;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.controller.attach(target);
	}
}
