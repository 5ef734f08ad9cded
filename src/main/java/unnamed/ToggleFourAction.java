/*
 * Swing action that flips toggle four on the toolbar's model and then calls updateToggles with
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleFourAction extends AbstractAction
{
	final ModeToolBar owner;

	ToggleFourAction(final ModeToolBar owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.model.setToggleFour(!owner.model.isToggleFour());
		owner.model.updateToggles(false);
	}
}
