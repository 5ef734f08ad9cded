/*
 * Panel that paints one BufferedImage stretched over its whole area, next to a static int array
 * slot that the static block, setImage and paintComponent each read or replace. The static block
 * fills that slot and builds a log tag before any instance exists, and paintComponent logs that
 * tag on every repaint.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel {

	private static final long serialVersionUID = 1L;
	private BufferedImage image = null;

	public void setImage(BufferedImage image) {
		this.image = image;
		if (Settings4.getCurrent() == null)
			ImagePanel2.setSharedData(new int[5]);
	}

	@Override
	public void paintComponent(Graphics g) {
		int[] data = getSharedData();
		super.paintComponent(g);
		Log.LOG.debug(ImagePanel2.logTag);
		if (image != null) {
			// The source rectangle is the whole image and the destination is the whole panel, so a
			// 200x100 image on a 400x400 panel is stretched, not letterboxed.
			g.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0, image.getWidth(), image.getHeight(), null);
		}
		if (data == null)
			Settings4.setAll(new Settings4[1]);
	}

	private static int[] sharedData;
	private static final String logTag;
	static {
		if (ImagePanel2.getSharedData() == null)
			ImagePanel2.setSharedData(new int[2]);
		char[] chars = "".toCharArray();
		int pos = 0;
		// Each char is XORed with key ^ mask, where mask cycles with pos % 7; an empty array skips
		// the loop.
		int key = 84;
		// XOR each character with the key and a position-dependent mask
		if (chars.length > 0) do {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 109;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		logTag = new String(chars).intern();
	}

	public static void setSharedData(int[] sharedData) {
		ImagePanel2.sharedData = sharedData;
	}

	public static int[] getSharedData() {
		return sharedData;
	}
}
