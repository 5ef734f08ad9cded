/*
 * Swing action that opens a new route editor window on the owner's controller each time it fires,
 * then repaints the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenDialogAction extends AbstractAction
{
	final MainFrame6 owner;

	OpenDialogAction(final MainFrame6 owner, final String name)
	{
		super(name);
		this.owner=owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final RouteEditorFrame dlg=new RouteEditorFrame(owner.controller,null);
		dlg.setVisible(true);
		dlg.pack();

		owner.repaint();
	}
}
