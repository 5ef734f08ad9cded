package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * A prompt shown next to the mouse, without decoration; it closes when the mouse leaves it.
 */
public class PromptDialog extends JWindow {
	private static final long serialVersionUID = 1L;

	/** The content of the prompt. */
	final JComponent content;

	public PromptDialog(Window owner, JComponent content) {
		super(owner);
		this.content = content;
		getContentPane().add(content, BorderLayout.CENTER);
		content.addMouseListener(new PopupExitHandler(this));
		pack();
	}

	/** Whether the mouse is over the component (or one of its children). */
	public static boolean isPresent(Component component) {
		if (component == null || !component.isShowing()) {
			return false;
		}
		return component instanceof Container ? ((Container) component).getMousePosition(true) != null
				: component.getMousePosition() != null;
	}
}
