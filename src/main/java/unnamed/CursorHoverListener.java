/*
 * Mouse listener for a panorama pane. Entering turns animation on and shows a hand cursor. Leaving
 * turns it off and restores the cursor of the scene element looked up by key. When the UHD feature
 * is enabled, a click proceeds only on a locked pane, resets the model's locator mode, and then
 * needs a last name from SceneView. It ends by showing the feature's value as a red overlay
 * message.
 */
package unnamed;

import geometry.Point3;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CursorHoverListener extends MouseAdapter {

	final PanoramaView pane;
	private final PanoramaView model;
	private final AppContext context;

	CursorHoverListener(PanoramaView pane, PanoramaView model, AppContext context) {
		this.pane = pane;
		this.model = model;
		this.context = context;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		pane.setAnimated(true);
		pane.getCanvas().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		pane.setAnimated(false);
		pane.getCanvas().setCursor(PanoramaView.getScene(pane).find(key).getCursor());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		String title = SceneView.getLastName();
		// With the feature disabled, the lock and name checks are skipped, and the message is
		// shown whenever the context has an overlay.
		if (Feature.UHDMode.isEnabled()) {
			if (!pane.isLocked()) {
				return;
			}
			model.switchLocatorMode((Point3)null);
			if (title == null) {
				return;
			}
		}

		String msg = Feature.UHDMode.getValue();
		if (context != null && context.getOverlay() != null) {
			context.getOverlay().showMessage(msg, 5, null, Color.RED, null, null);
		}
	}

	private static final String key = decode("");

	// Reverses the XOR obfuscation of the string constant.
	private static String decode(String encoded) {
		if (encoded.isEmpty()) return "";
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 6;
				break;
			case 1:
				mask = 82;
				break;
			case 2:
				mask = 38;
				break;
			case 3:
				mask = 98;
				break;
			case 4:
				mask = 117;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 53;
				break;
			}
			chars[index] = (char)(chars[index] ^ (54 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
