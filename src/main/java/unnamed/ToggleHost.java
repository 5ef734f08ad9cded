package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A panel with a toggle that shows one of two components: the primary one while the toggle is selected, the
 * secondary one otherwise.
 */
public class ToggleHost extends JPanel {
	private static final long serialVersionUID = 1L;

	final JToggleButton toggle;
	final JComponent primary;
	final JComponent secondary;

	public ToggleHost(JToggleButton toggle, JComponent primary, JComponent secondary) {
		super(new BorderLayout());
		this.toggle = toggle;
		this.primary = primary;
		this.secondary = secondary;
		JPanel content = new JPanel(new BorderLayout());
		content.add(primary, BorderLayout.NORTH);
		content.add(secondary, BorderLayout.SOUTH);
		add(toggle, BorderLayout.WEST);
		add(content, BorderLayout.CENTER);
		toggle.addActionListener(new ToggleVisibilityListener(this));
		primary.setVisible(toggle.isSelected());
		secondary.setVisible(!toggle.isSelected());
	}
}
