/*
 * Static Swing helpers that switch a frame between decorated and undecorated, show or hide its
 * menu bar, and show a modal prompt that creates an item from a typed name and adds it to the
 * current data set. The prompt's texts come from a five-entry strings table filled once in the
 * static block.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DialogUtils
{
    // the frame has to be disposed before its decoration can change
    public static boolean setUndecorated(@TypeUseAnnotation JFrame frame, boolean val)
    {
        // Only a frame that was displayable is disposed and shown again. Going undecorated also
        // maximizes the frame, and the return value is just val.
        boolean vis = frame.isDisplayable();
        if (vis)
        {
            frame.dispose();
        }
        if (val)
        {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        frame.setUndecorated(val);
        if (vis)
            frame.setVisible(true);

        return val;
    }

    public static void setMenuBarVisible(JFrame parent, boolean val)
    {
        JMenuBar menuBar = parent.getJMenuBar();
        if (null != menuBar)
            menuBar.setVisible(val);
    }

    public static boolean isUndecorated(@TypeUseMarker JFrame window)
    {
        // A null window counts as decorated.
        return  null != window && window.isUndecorated();
    }
    
    private static final String[] strings;


	static
	{
		// Holds the five texts promptForField reads by index.
		final String[] values = new String[5];
		int x = 0;
		String temp = "";
		int mul = temp.length();
		int base = 20;
		int key = 43;
		boolean lastPart = false;
		int y = -1;
		// decodes the packed message table, chunk by chunk
		if (temp.isEmpty()) java.util.Arrays.fill(values, ""); else while (true)
		{
			y++;
			char[] c = temp.substring(y, y + base).toCharArray();
			for (int z = 0; z < c.length; z++)
				c[z] ^= key ^ (z % 7 == 0 ? 94 : z % 7 == 1 ? 18 : z % 7 == 2 ? 56 : z % 7 == 3 ? 26 : z % 7 == 4 ? 75 : z % 7 == 5 ? 75 : 16);
			values[x++] = new String(c).intern();
			if ((y += base) < mul)
			{
				base = temp.charAt(y);
				continue;
			}
			if (lastPart)
				break;
			// the table continues in a second packed string
			lastPart = true;
			temp = "";
			mul = temp.length();
			base = 25;
			key = 86;
			y = -1;
		}

		strings = values;
	}

	/**
	 * Asks for a name and adds the item created from it to the current data set.
	 *
	 * @param textField text field the user edits
	 * @param location dialog position
	 * @return the created item, or null if none was created
	 */
	public static Item3 promptForField(JTextField textField, Point location)
	{
		// A one-element array lets the button listener pass its result out. It stays null if the
		// dialog is closed without pressing the button.
		final Item3[] queryField = new Item3[]{null};

		textField.setText(strings[2]);

		final JButton addFieldButton = new JButton(String.format(strings[4], Messages.get(strings[0], new Object[0])));
		FocusKeyFilterPanel panel = new FocusKeyFilterPanel(textField);
		panel.add(new JLabel(Messages.get(strings[3], new Object[0])));
		panel.add(textField);
		panel.add(addFieldButton);
		// The empty options array keeps the pane from adding buttons of its own, so addFieldButton
		// is the only button on it.
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, (Icon)null, new Object[0], (Object)null);
		final JDialog dialog = pane.createDialog(Messages.get(strings[1], new Object[0]));
		// Creates a node named after the typed text in the selection's store, with the selection's
		// id as a value. It then adds the node's item to the current data set and disposes the
		// dialog.
		addFieldButton.addActionListener((EventContext) -> {
			final DataSet context = SelectionManager.getCurrentContext().getDataSet();
			final String inContext = textField.getText();
			Item3 selected = SelectionManager.getCurrentSelection();
			queryField[0] = selected.getStore().createNode(inContext, 0, selected != null ? selected.getId() : 0, null).getItem();
			context.add(queryField[0], false);
			dialog.dispose();
		});
		dialog.setLocation(location);
		// The dialog from createDialog is modal, so this call blocks until the dialog is disposed,
		// and the return below sees what the listener stored.
		dialog.setVisible(true);

		return queryField[0];
	}

	/**
	 * Private, so the class holds only static helpers and is never instantiated.
	 */
	private DialogUtils()
	{}
}
