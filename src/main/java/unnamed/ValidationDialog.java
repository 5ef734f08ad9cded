package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Asks the validator of a shared file whether the file is validated or refused: the file, its
 * state and who asks; yes validates, no refuses, closing cancels.
 */
public class ValidationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final FileEntry2 entry;

	/**
	 * @param owner   the window the dialog belongs to
	 * @param account the user who validates
	 * @param entry   the shared file
	 * @param modal   whether the dialog blocks its owner
	 */
	public ValidationDialog(Window owner, Object account, FileEntry2 entry, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.entry = entry;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new NotifyOnCloseListener(this));

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel info = new JPanel(new java.awt.GridLayout(0, 1));
		info.add(new JLabel(entry.getDisplayName()));
		info.add(new JLabel(entry.getDisplayPath()));
		info.add(new JLabel(entry.getStatus() == null ? "" : entry.getStatus().getName()));
		info.add(new JLabel(String.valueOf(account)));
		content.add(info, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton validate = new JButton(UIManager.getString("OptionPane.yesButtonText"));
		validate.addActionListener(e -> answer(true));
		JButton refuse = new JButton(UIManager.getString("OptionPane.noButtonText"));
		refuse.addActionListener(e -> answer(false));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(e -> cancel());
		buttons.add(validate);
		buttons.add(refuse);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setTitle(entry.getDisplayName());
		pack();
		setLocationRelativeTo(owner);
	}

	/** Shows the dialog. */
	public void showDialog() {
		setVisible(true);
	}

	private void answer(boolean validated) {
		ValidationHandler handler = AppContext.getInstance() == null ? null : AppContext.getInstance().getValidationHandler();
		if (handler != null) {
			if (validated) {
				handler.markValidation(entry);
			} else {
				handler.markRefusal(entry);
			}
		}
		dispose();
	}

	/** Closes the dialog without an answer. */
	final void cancel() {
		dispose();
	}
}
