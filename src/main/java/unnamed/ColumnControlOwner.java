package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that filters a list as the user types: the list of all the entries, the entries as text,
 * the button that applies the choice, and the field the user types the filter in. The colour scale
 * shows the deviations of the surfaces in the views.
 */
public class ColumnControlOwner extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The field the filter is typed in. */
	public static final JTextField inputField = new JTextField();
	/** The colours of the deviations of a surface from its plane, a level a millimetre. */
	public static ColorScale colorScale = new ColorScale(0.001f);

	/** The entries of the list. */
	public final DefaultListModel<Object> sourceModel = new DefaultListModel<>();
	/** The entries of the list as text. */
	public final DefaultListModel<String> sourceList = new DefaultListModel<>();
	/** Applies the chosen entry. */
	public final JButton applyButton = new JButton();
}
