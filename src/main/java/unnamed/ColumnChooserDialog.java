package unnamed;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A dialog that applies the choice of the columns shown: its apply button runs the action set
 * with {@link #setOnApply} and closes the dialog, its close button only closes it.
 */
public class ColumnChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private Runnable onApply = () -> {
	};

	public ColumnChooserDialog() {
		setModal(true);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton apply = new JButton(UIManager.getString("OptionPane.okButtonText"));
		apply.addActionListener(event -> {
			onApply.run();
			dispose();
		});
		JButton close = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		close.addActionListener(event -> dispose());
		buttons.add(apply);
		buttons.add(close);
		getContentPane().add(buttons);
		pack();
	}

	/** Sets the action run when the choice is applied. */
	public void setOnApply(Runnable action) {
		this.onApply = action == null ? () -> {
		} : action;
	}
}
