package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Something shown in a window of the application: the editors use its window to place their dialogs.
 */
public interface Host {
	/** The component of the host. */
	Component getComponent();

	/** The root pane of the window the host is shown in, or null. */
	static JRootPane getRootPane(Host host) {
		return host == null || host.getComponent() == null ? null : SwingUtilities.getRootPane(host.getComponent());
	}

	/** Shows a pane in a dialog over the session's main window. */
	static void show(JComponent pane, AppContext context) {
		Window owner = context == null ? null : context.getMainFrame();
		JDialog dialog = new JDialog(owner);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
