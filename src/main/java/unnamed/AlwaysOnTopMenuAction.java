/*
 * Swing action that makes the owning frame's always-on-top state match whether its pin button is
 * selected at the moment the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopMenuAction extends AbstractAction
{
	final MainFrame4 owner;

	AlwaysOnTopMenuAction(final MainFrame4 owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.setAlwaysOnTop(owner.pinButton.isSelected());
	}
}
