package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A modal dialog that asks for one line of text: it shows a message and a text field filled with the
 * initial text, and tells whether it was confirmed.
 */
public class TextInputDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	final JTextField textField;
	private boolean confirmed;

	public TextInputDialog(Window owner, Icon icon, String message, String title, String initialText) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		textField = new JTextField(initialText != null ? initialText : "", 30);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel label = new JLabel(message != null ? message : "", icon, JLabel.LEADING);
		content.add(label, BorderLayout.NORTH);
		content.add(textField, BorderLayout.CENTER);
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		ok.addActionListener(e -> close(true));
		cancel.addActionListener(e -> close(false));
		textField.addActionListener(e -> close(true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		addComponentListener(new TextInputShowListener(this));
		pack();
		setLocationRelativeTo(owner);
	}

	private void close(boolean confirm) {
		confirmed = confirm;
		setVisible(false);
	}

	/** Whether the dialog was closed by confirming the text. */
	public boolean isConfirmed() {
		return confirmed;
	}

	public String getInputText() {
		return textField.getText();
	}
}
