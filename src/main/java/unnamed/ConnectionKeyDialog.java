package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Asks for a licence key: a field for the key, confirmed or cancelled. {@link #getOption()} tells
 * which (0 for confirmed), {@link #getKey()} gives the key typed.
 */
public class ConnectionKeyDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	final JTextField keyField = new JTextField(30);
	private int option = 1;

	public ConnectionKeyDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		keyField.addFocusListener(new KeyFieldFocusListener(this));
		keyField.addActionListener(e -> close(0));

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(keyField, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(e -> close(0));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(e -> close(1));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	private void close(int chosen) {
		option = chosen;
		setVisible(false);
		dispose();
	}

	/** 0 when the key was confirmed, else 1. */
	public int getOption() {
		return option;
	}

	/** The key typed (trimmed), or null when none was confirmed. */
	public String getKey() {
		String key = keyField.getText().trim();
		return option == 0 && !key.isEmpty() ? key : null;
	}
}
