/*
 * Mouse listener for a MainFrame5 table whose press handler reads the initial argument and the
 * press point, then returns for every button, so none of its events change anything.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.MutablePoint2f;

class EmptyTableMouse implements MouseListener
{
	final MainFrame5 owner;

	EmptyTableMouse(MainFrame5 owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		String locale = MainFrame5.getInitialArg();
		MutablePoint2f p = new MutablePoint2f(e.getX(), e.getY());

		// Only a default branch exists, so every button lands there and returns.
		switch(e.getButton())
		{
			default:
				return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
}
