package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * The controls of a row of a constraint form (see {@link FormUtils#addCheckRow}): whether the constraint is on,
 * whether it has its own values, and the three values.
 */
public class CheckRow {
	public String name;
	public JCheckBox enabledBox;
	public JCheckBox optionBox;
	public JTextField value1Field;
	public JTextField value2Field;
	public JTextField value3Field;
}
