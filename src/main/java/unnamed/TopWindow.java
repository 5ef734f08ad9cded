package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * A window with a check box that keeps it above the other windows ({@link AlwaysOnTopAction2}).
 */
public class TopWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	final JCheckBox alwaysOnTopBox = new JCheckBox();

	public TopWindow(String title) {
		super(title);
		alwaysOnTopBox.setAction(new AlwaysOnTopAction2(this, title));
	}
}
