/*
 * Handles presses on CameraSettingsDialog's table. A right press, or a left press when the locale
 * name is non-null, acts on the selected cell. Column 0 asks for confirmation, then deletes the
 * row from the model and its key from the shot. Columns 2 and 3 look up a category or an account
 * through the dialog's controller and open a context menu at the press point.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import geometry.MutablePoint2f;

class RecordTableMouse implements MouseListener
{
	final CameraSettingsDialog owner;

	RecordTableMouse(CameraSettingsDialog owner)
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
		String locale = CameraSettingsDialog.getLocaleName();
		MutablePoint2f p = new MutablePoint2f(e.getX(), e.getY());

		switch(e.getButton())
		{
			case MouseEvent.BUTTON1:
				// Button 1 reaches the shared case only when locale is non-null; with null it
				// stops here.
				if(null == locale) break;
			case MouseEvent.BUTTON3:
				int row = owner.table.getSelectedRow();
				int col = owner.table.getSelectedColumn();

				if(col == 0)
				{
					String tie = (String) owner.tableModel.getValueAt(row, col);
					// The key is found before the row is removed, while row still points at it.
					CameraKey tie2 = owner.shot.findKey(tie);
					String msg = strings[1];
					// YES_OPTION and OK_OPTION share the value 0, so Yes proceeds; No or closing
					// the dialog leaves the table and shot untouched.
					if(JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(owner, msg, strings[0], JOptionPane.YES_NO_OPTION)) break;
					owner.tableModel.removeRow(row);
					owner.shot.removeKey(tie2);
					// With locale null the press ends after a deletion; otherwise the later checks
					// run, but col is 0, so they do nothing.
					if(null == locale) break;
				}

				if(col == 2)
				{
					String tie = (String) owner.table.getValueAt(row, col);
					Category3 tie2 = CameraSettingsDialog.getController(owner).lookupCategory(tie);
					// The menu is anchored on the component that received the press.
					ClickContext menu = new ClickContext(e.getComponent(), tie2, (int) p.x, (int) p.y);
					menu.openMenu();
					if(null == locale) break;
				}

				if(col == 3)
				{
					String tie = (String) owner.table.getValueAt(row, col);
					Account tie2 = CameraSettingsDialog.getController(owner).lookupAccount(tie);
					ClickContext menu = new ClickContext(e.getComponent(), tie2, (int) p.x, (int) p.y);
					menu.openMenu();
				}
				break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * strings[0] is the confirm dialog's title and strings[1] its message.
	 */
	private static final String strings[];

	// decodes the string table, read from a length-prefixed pool
	static 
	{
		final String[] decode0 = new String[2];
		int count = 0;
		String s1 = "";
		int length = s1.length();
		// The first string's length is chunk's initial value, 27; each later length is read from
		// the pool.
		char chunk = '\u001b';
		int start = -1;
		if (s1.isEmpty()) java.util.Arrays.fill(decode0, ""); else while(true)
		{
			// start is stepped past the length char; starting at -1 makes the first string begin
			// at 0.
			start++;
			char[] chars = s1.substring(start, start + chunk).toCharArray();
			int j = 0;
			do
			{
				int seed;
				switch(j % 7)
				{
					case 1:
						seed = 79;
						break;
					case 2:
						seed = 66;
						break;
					case 3:
						seed = 5;
						break;
					case 4:
						seed = 13;
						break;
					case 5:
						seed = 106;
						break;
					case 0:
						seed = 113;
						break;
					default:
						seed = 62;
						break;
				}
				// The key for each char is a table value picked by j mod 7, XOR-ed with 114.
				int seed2 = seed ^ 114;
				chars[j] = (char) (chars[j] ^ seed2);
				j++;
			}
			while(j < chars.length);
			decode0[count++] = new String(chars).intern();
			// each further string is preceded by a char holding its length
			if((start += chunk) < length)
			{
				chunk = s1.charAt(start);
				continue;
			}
			break;
		}
		strings = decode0;
	}
}
