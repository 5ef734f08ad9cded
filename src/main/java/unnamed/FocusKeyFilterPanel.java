/*
 * Registers itself as a key filter with the shared AppContext when constructed, and matches any
 * key event while the given text field has focus.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

class FocusKeyFilterPanel extends JPanel implements KeyFilter
{

	private static final long serialVersionUID = 1L;
	JTextField focusField;
	FocusKeyFilterPanel(JTextField textField)
	{
		this.focusField = textField;
		AppContext.getInstance().addKeyFilter(this);
	}

	@Override
	public boolean matchesKey(KeyEvent event)
	{
		return focusField.hasFocus();

	}

}
