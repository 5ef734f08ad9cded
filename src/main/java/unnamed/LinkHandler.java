package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Opens the web page of the licence of the session in the browser when the label it listens to is
 * clicked.
 */
public class LinkHandler extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		Environment environment = PathResolver.getInstance().getEnvironment();
		URL url = environment == null ? null : environment.getUrl(false);
		if (url == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Log.LOG.warn(String.valueOf(url));
			return;
		}
		try {
			Desktop.getDesktop().browse(url.toURI());
		} catch (IOException | URISyntaxException ex) {
			Log.LOG.error(Log.format(ex));
		}
	}
}
