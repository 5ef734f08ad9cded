/*
 * Turns one table column into clickable buttons: the same object is the column's renderer, its
 * editor, the edit button's action listener and a mouse listener on the table. Rendering restyles
 * one shared button for each cell, while an edited cell shows a second button whose action stops
 * editing and runs the supplied Action with the model row. The table mouse listener ends editing
 * when a press made during this editor's session is released. Icon values appear as icons, and
 * focused cells get the selected border, only when BrowserContext.id() is non-null; otherwise
 * cells show text and the normal border.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ButtonTableCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener, MouseListener {

	private static final long	serialVersionUID	= 1L;
	private JTable				table;
	private Action				action;
	private int					mnemonic;
	/**
	 * The look-and-feel's own button border, taken from the edit button before it is replaced;
	 * rendered cells use it when unfocused.
	 */
	private Border				normalBorder;
	private Border				selectedBorder;
	private JButton				renderButton;
	private JButton				editButton;
	/**
	 * The value last handed to the editor, returned unchanged by getCellEditorValue, so a click
	 * never alters the model.
	 */
	private Object				value;
	/**
	 * Set only by a table press while this object is the active editor, and cleared on every
	 * release.
	 */
	private boolean				pressed;

	public ButtonTableCell(JTable table, Action action, int column) {
		this.table = table;
		this.action = action;

		renderButton = new JButton();

		editButton = new JButton();
		editButton.setFocusPainted(false);
		editButton.addActionListener(this);
		// Must come before setSelectedBorder below, which overwrites the edit button's border; in
		// the other order normalBorder would be the blue line.
		normalBorder = editButton.getBorder();

		setSelectedBorder(new LineBorder(Color.BLUE));

		TableColumnModel columnModel = table.getColumnModel();
		// column is a view index, because getColumnModel().getColumn works in view order.
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
		table.addMouseListener(this);
	}

	/**
	 * Get the border to apply when the cell specifies focus
	 * 
	 * @return the focus border
	 */
	public Border getSelectedBorder() {
		return selectedBorder;
	}

	/**
	 * Set the border to apply when the cell specifies focus.
	 * <p>
	 * The default is a LineBorder of Color.BLUE
	 * 
	 * @param selectedBorder
	 *            the focus border
	 */
	public void setSelectedBorder(Border selectedBorder) {
		this.selectedBorder = selectedBorder;
		// The edit button always wears the selected border; only the render button switches
		// between the two.
		editButton.setBorder(selectedBorder);
	}

	/**
	 * The the keyboard mnemonic on the buttons
	 * 
	 * @return the keyboard mnemonic
	 */
	public int getMnemonic() {
		return mnemonic;
	}

	/**
	 * Set the keyboard mnemonic on the buttons
	 * 
	 * @param mnemonic
	 *            the mnenonic keycode for the button
	 */
	public void setMnemonic(int mnemonic) {
		this.mnemonic = mnemonic;
		renderButton.setMnemonic(mnemonic);
		editButton.setMnemonic(mnemonic);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		final boolean inBrowser = BrowserContext.id() != null;

		if (value == null) {
			editButton.setText("");
			editButton.setIcon(null);
			this.value = value;
			return editButton;
		}

		// Example: for an ImageIcon value the button shows the icon when BrowserContext.id() is
		// non-null, and otherwise shows the icon's toString() text with no icon.
		if (value instanceof Icon) {
			editButton.setText("");
			editButton.setIcon((Icon) value);
			if (!inBrowser) {
				editButton.setText(value.toString());
				editButton.setIcon(null);
			}
		} else {
			editButton.setText(value.toString());
			editButton.setIcon(null);
		}

		this.value = value;

		return editButton;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		final boolean inBrowser = BrowserContext.id() != null;

		// Outside the browser context a selected cell is coloured exactly like an unselected one:
		// table foreground and the UIManager colour for colorKey.
		if (isSelected) {
			renderButton.setForeground(table.getSelectionForeground());
			renderButton.setBackground(table.getSelectionBackground());
			if (!inBrowser) {
				renderButton.setForeground(table.getForeground());
				renderButton.setBackground(UIManager.getColor(colorKey));
			}
		} else {
			renderButton.setForeground(table.getForeground());
			renderButton.setBackground(UIManager.getColor(colorKey));
		}

		// The selected border marks focus only in the browser context.
		if (hasFocus) {
			renderButton.setBorder(selectedBorder);
			if (!inBrowser) {
				renderButton.setBorder(normalBorder);
			}
		} else {
			renderButton.setBorder(normalBorder);
		}

		if (value == null) {
			renderButton.setText("");
			renderButton.setIcon(null);
			return renderButton;
		}

		if (value instanceof Icon) {
			renderButton.setText("");
			renderButton.setIcon((Icon) value);
			if (!inBrowser) {
				renderButton.setText(value.toString());
				renderButton.setIcon(null);
			}
		} else {
			renderButton.setText(value.toString());
			renderButton.setIcon(null);
		}

		return renderButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Read before fireEditingStopped, because stopping the edit makes the table remove its
		// editor and getEditingRow then returns -1; converting to the model index keeps sorting or
		// filtering from changing which row the Action sees.
		int row = table.convertRowIndexToModel(table.getEditingRow());
		fireEditingStopped();

		// Invoke the Action
		ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "" + row);
		// The Action gets the table as source and the model row as the command string, for example
		// "3" for model row 3.
		action.actionPerformed(event);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (table.isEditing() && table.getCellEditor() == this) {
			pressed = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (pressed && table.isEditing()) {
			// Stops whichever editor the table currently holds, so a press dragged off the button
			// does not leave the cell stuck in editing.
			table.getCellEditor().stopCellEditing();
		}

		pressed = false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * UIManager key for the background of unselected cells, and of selected ones outside the
	 * browser context.
	 */
	private static final String colorKey;

	// decode the color key
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			char c = chars[i];
			switch (i % 7) {
				case 0:
					c ^= 80 ^ 114;
					break;
				case 1:
					c ^= 80 ^ 76;
					break;
				case 2:
					c ^= 80 ^ 11;
					break;
				case 3:
					c ^= 80 ^ 61;
					break;
				case 4:
					c ^= 80 ^ 61;
					break;
				case 5:
					c ^= 80 ^ 123;
					break;
				default:
					c ^= 80 ^ 111;
					break;
			}
			chars[i] = c;
			i++;
		} while (i < chars.length);
		colorKey = new String(chars).intern();
	}
}
