/*
 * Swing action that sets the always-on-top state of the given window, which need not be the owner,
 * from the selection of the owner's always-on-top button.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WindowTopAction extends AbstractAction
{
	final MainFrame6 owner;
	private final MainFrame6 window;

	WindowTopAction(final MainFrame6 owner, final String name, final MainFrame6 window)
	{
		super(name);
		this.owner=owner;
		this.window=window;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		window.setAlwaysOnTop(owner.alwaysOnTopButton.isSelected());
	}
}
