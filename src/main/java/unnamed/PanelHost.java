package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A window that stacks notification panels: its button adds a panel on top
 * ({@link AddPanelAction}).
 */
public class PanelHost extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The panels, one per row, the newest first. */
	final JPanel contentPanel = new JPanel(new GridBagLayout());

	public PanelHost(String title) {
		super(title);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(contentPanel), BorderLayout.CENTER);
		JButton add = new JButton("+");
		add.addActionListener(new AddPanelAction(this));
		getContentPane().add(add, BorderLayout.NORTH);
	}
}
