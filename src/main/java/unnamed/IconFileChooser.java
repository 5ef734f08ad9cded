/*
 * A JFileChooser that gives its dialog an icon and builds its UI under the system look and feel,
 * restoring the previous look and feel afterwards. It has no directory or filter handling.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class IconFileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")

	static ResourceLocator iconResources;
	/**
	 * Set in createDialog; null until a dialog has been created, so setDialogIcon must come after
	 * that.
	 */
	private JDialog dialog;
	
	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);
		java.net.URL iconUrl = ResourceLocator.getDefaultUrl();
		if (iconUrl != null) // no icon where its resource is absent
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(
				iconUrl));
		this.dialog = dialog;
		return dialog;
	}

	public void setDialogIcon(String url) {
		Image image = Toolkit.getDefaultToolkit().getImage(
				ResourceLocator.toUrl(url));
		dialog.setIconImage(image);

	}

	@Override
	public void updateUI() {
		LookAndFeel old = UIManager.getLookAndFeel();
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable ex) {
			// When switching fails, old becomes null, so the background is left unchanged and
			// nothing is restored.
			old = null;
		}

		super.updateUI();

		if (old != null) {
			// The colour is read before the previous look and feel is reinstalled.
			Color bg = UIManager.getColor(backgroundColorKey);
			setBackground(bg);
			setOpaque(true);
			try {
				UIManager.setLookAndFeel(old);
			} catch (UnsupportedLookAndFeelException ignored) {
				Log.LOG.debug(Log.format(ignored));
			}
		}
	}

	static private final String backgroundColorKey = "";

	static {
		iconResources = new ResourceLocator();
	}

}
