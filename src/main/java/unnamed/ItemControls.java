package unnamed;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The controls of the account row of a placement form: whether an account is set, the choice of the account,
 * the button beside it, and the account chosen.
 */
public class ItemControls {
	public JCheckBox checkBox;
	@SuppressWarnings("rawtypes")
	public JComboBox combo;
	public JButton button;
	/** The account chosen, or null. */
	public Account selected;
}
