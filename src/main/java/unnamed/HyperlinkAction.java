package unnamed;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.AbstractAction;

/**
 * Opens the link that a property holds (a web address, a file or a folder) with the desktop's application
 * for it.
 */
class HyperlinkAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final ActionContext owner;
	private final Accessor accessor;
	private final PropertyKey3 key;

	HyperlinkAction(ActionContext owner, String name, Accessor accessor, PropertyKey3 key) {
		super(name);
		this.owner = owner;
		this.accessor = accessor;
		this.key = key;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object value = accessor.getValue(key);
		if (value == null || !Desktop.isDesktopSupported()) {
			return;
		}
		try {
			if (value instanceof URI) {
				Desktop.getDesktop().browse((URI) value);
			}
			else if (value instanceof Path) {
				Desktop.getDesktop().open(((Path) value).toFile());
			}
			else if (value instanceof File) {
				Desktop.getDesktop().open((File) value);
			}
			else {
				String text = value.toString().trim();
				File file = new File(text);
				if (file.exists()) {
					Desktop.getDesktop().open(file);
				}
				else if (!text.isEmpty()) {
					Desktop.getDesktop().browse(new URI(text));
				}
			}
		}
		catch (Exception ex) {
			Log.LOG.error(ex);
		}
	}
}
