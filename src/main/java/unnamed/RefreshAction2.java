/*
 * Swing action that resets the owner's status monitor and reloads it with the controller's current
 * status, detail and count before repainting.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction
{
	final MainFrame6 owner;

	RefreshAction2(final MainFrame6 owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.statusMonitor.reset();
		owner.statusMonitor.update(owner.getController().getStatus(),owner.getController().getDetail(),owner.getController().getCount());

		owner.repaint();
	}
}
