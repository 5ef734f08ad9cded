package unnamed;

import org.jogamp.java3d.Appearance;

/**
 * Gives the named appearances of the markers, as seen in a canvas.
 */
public final class AppearanceLoader {

	private AppearanceLoader() {
	}

	/** The appearance of the given name for an item that is not selected, in {@code host}. */
	public static Appearance get(String name, GameHost host) {
		return GameHost.createAppearance(Colors.UNSELECTED, name, "", false, null, null, host, false);
	}
}
