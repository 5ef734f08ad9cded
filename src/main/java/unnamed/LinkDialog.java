package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A small dialog that shows a link; a click on the link opens it in the browser and closes the dialog.
 */
public class LinkDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public LinkDialog(Window owner, String title, String url) {
		super(owner, title);
		JLabel link = new JLabel(url);
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new LinkMouseListener(this, url));
		getContentPane().add(link, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Opens the address in the browser; where the desktop has no browser, the address is shown in a message
	 * (with the given title and text before it) so that it can be copied.
	 */
	public static void openInBrowser(String url, String title, String message) throws IOException, URISyntaxException {
		URI uri = new URI(url);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(uri);
			return;
		}
		JOptionPane.showMessageDialog(null, message + url, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
