package unnamed;

import java.awt.geom.Point2D;
import java.nio.file.Path;

import javax.swing.JComponent;

/**
 * A view of a cached item (a file of the item cache) shown in a dock: the path of its file, and its
 * place on the screen. The shared state that dismissable windows test is read with
 * {@link #snapshot()}.
 */
public abstract class ItemCache extends JComponent {

	private static final long serialVersionUID = 1L;

	/** The shared state of the flag holders; non-null once they were filled at class load. */
	public static Settings4[] snapshot() {
		return Settings4.getActive();
	}

	/** The path of the item's file; it is the placeholder of the view in the dock. */
	public abstract Path getPath();

	/** The centre of the view. */
	public Point2D getCenter() {
		return new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0);
	}
}
