package unnamed;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Brings the shown windows up to date with the render mode chosen in the mode panel.
 */
public final class RenderSync {
	private RenderSync() {
	}

	/** Repaints the shown windows on the event thread. */
	public static void sync() {
		SwingUtilities.invokeLater(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					window.repaint();
				}
			}
		});
	}
}
