package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a link of the about window in the browser when its label is clicked; the cursor is a hand
 * over the label.
 */
class WebLinkListener extends MouseAdapter {

	final AboutDialog owner;
	private final String link;

	WebLinkListener(AboutDialog owner, String link) {
		this.owner = owner;
		this.link = link;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (link == null || link.isEmpty() || !Desktop.isDesktopSupported()) {
			return;
		}
		try {
			Desktop.getDesktop().browse(new URI(link));
		} catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
			Log.LOG.error(Log.format(ex));
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.setCursor(Cursor.getDefaultCursor());
	}
}
