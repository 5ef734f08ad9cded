/*
 * Handles presses on a PointEditor table. A right press, or a left press when MainFrame5's initial
 * argument is null, acts on the selected cell. Column 0 finds a camera key and column 1 a category
 * by name, and each opens a context menu for it. Column 2 finds an account and opens a new
 * MainFrame5 for it.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.MutablePoint2f;

class EntryTableMouse implements MouseListener
{
	final PointEditor owner;

	EntryTableMouse(PointEditor owner)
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
		MutablePoint2f p = new MutablePoint2f(e.getX(), e.getY());
		String locale = MainFrame5.getInitialArg();

		switch(e.getButton())
		{
			case MouseEvent.BUTTON1:
				// Button 1 falls through into the button-3 case only when locale is null;
				// otherwise the press is ignored.
				if(null != locale) break;
			case MouseEvent.BUTTON3:
				int row = owner.table.getSelectedRow();
				int col = owner.table.getSelectedColumn();

				if(col == 0)
				{
					// The cell is cast to Integer and turned back into text for findKey, so 7 is
					// looked up as "7".
					int tie = (Integer) owner.table.getValueAt(row, col);
					CameraKey tie2 = owner.handler.findKey("" + tie);
					// The menu is placed at the press point, with its float coordinates truncated
					// to int.
					ClickContext menu = new ClickContext(owner.table, tie2, (int) p.x, (int) p.y);
					menu.openMenu();
					// With locale null the later checks still run, but col is 0, so they do
					// nothing.
					if(null != locale) break;
				}

				if(col == 1)
				{
					String tie = (String) owner.table.getValueAt(row, col);
					Category3 tie2 = owner.pointsByName.get(tie);
					ClickContext menu = new ClickContext(owner.table, tie2, (int) p.x, (int) p.y);
					menu.openMenu();
					if(null != locale) break;
				}

				if(col == 2)
				{
					String tie = (String) owner.table.getValueAt(row, col);
					Account tie2 = owner.bodiesByName.get(tie);
					MainFrame5 window = new MainFrame5(owner.project, tie2);
					window.setVisible(true);
				}
				break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
}
