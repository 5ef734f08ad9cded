package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Asks for one line of text. Once confirmed with a non-blank text, the listener is sent an action
 * event whose command is that text.
 */
public class InputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final ActionListener listener;
	private final JTextField field;
	private String value;

	/**
	 * @param listener    told of the confirmed text
	 * @param parent      the window the dialog belongs to; when null, the listener's window
	 * @param title       the title of the dialog
	 * @param labelWidth  unused width kept for the layout of the caller
	 * @param margin      the margin around the field, in pixels
	 * @param initialText the text the field starts with
	 * @param columns     the width of the field, in columns
	 * @param width       the width of the dialog
	 * @param height      the height of the field
	 * @param modal       whether the dialog blocks its window
	 */
	public InputDialog(ActionListener listener, Window parent, String title, int labelWidth, int margin,
			String initialText, int columns, int width, int height, boolean modal) {
		super(parent != null ? parent : windowOf(listener), title,
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.listener = listener;
		this.field = new JTextField(initialText, columns);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel content = new JPanel(new BorderLayout(margin, margin));
		content.setBorder(new EmptyBorder(margin, margin, margin, margin));
		content.add(field, BorderLayout.CENTER);

		JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(e -> confirm());
		field.addActionListener(e -> confirm());
		JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		pack();
		setSize(Math.max(width, getWidth()), getHeight() + Math.max(0, height - field.getPreferredSize().height));
		setLocationRelativeTo(getOwner());
	}

	private static Window windowOf(ActionListener listener) {
		return listener instanceof Component ? SwingUtilities.getWindowAncestor((Component) listener) : null;
	}

	private void confirm() {
		value = field.getText();
		dispose();
		if (listener != null && value != null && !value.isBlank()) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, value.trim()));
		}
	}

	/**
	 * @return the confirmed text, or null while none was confirmed
	 */
	public String getValue() {
		return value;
	}
}
