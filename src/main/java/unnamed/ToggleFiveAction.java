/*
 * Swing action that flips toggle five on the toolbar's model and then calls updateToggles with
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFiveAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleFiveAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleFive(!owner.model.isToggleFive());
		owner.model.updateToggles(false);
	}
}
