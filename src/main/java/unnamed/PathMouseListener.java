package unnamed;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

/**
 * A double click opens the path (a file, or the folder of a file that does not exist yet) with the desktop's
 * application for it.
 */
class PathMouseListener extends MouseAdapter {
	private final Path path;
	private final Component parent;

	PathMouseListener(Path path, Component parent) {
		this.path = path;
		this.parent = parent;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() < 2 || path == null || !Desktop.isDesktopSupported()) {
			return;
		}
		Path target = Files.exists(path) ? path : path.getParent();
		if (target == null) {
			return;
		}
		try {
			Desktop.getDesktop().open(target.toFile());
		}
		catch (IOException | RuntimeException ex) {
			Log.LOG.error(ex);
			JOptionPane.showMessageDialog(parent, ex.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}
}
