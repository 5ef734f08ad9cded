package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Opens, under the toolbar button, the panel of the actions of the current action context.
 */
class ContextActionListener implements ActionListener {
	final ToolbarTablePanel owner;
	private final ActionContext context;
	private final String name;
	private final JButton button;

	ContextActionListener(ToolbarTablePanel owner, ActionContext context, String name, JButton button) {
		this.owner = owner;
		this.context = context;
		this.name = name;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (context == null) {
			return;
		}
		JPopupMenu popup = new JPopupMenu(name);
		popup.add(context.createComponent(null));
		popup.show(button, 0, button.getHeight());
	}
}
