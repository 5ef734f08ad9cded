/*
 * Opens a CameraSettingsDialog only when the controller has both primary and secondary items.
 * Otherwise an information dialog explains which list is empty. The strings used for the messages
 * and the title are built in the static block, which works the same way as in the other actions.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class RunWhenReadyAction extends AbstractAction {
	final MainFrame6 owner;

	RunWhenReadyAction(MainFrame6 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// If either list is empty, the message path is taken; both lists are checked again below
		// so that each empty list adds its own text.
		if (this.owner.controller.getPrimaryItems().size() == 0 || this.owner.controller.getSecondaryItems().size() == 0) {
			new JOptionPane();
			String message = "";
			if (this.owner.controller.getPrimaryItems().size() == 0) {
				message = message + strings[0];
			}

			if (this.owner.controller.getSecondaryItems().size() == 0) {
				// When both lists are empty, the primary text comes first and the secondary text
				// is appended after it.
				message = message + strings[3];
			}

			JOptionPane.showMessageDialog(this.owner, message, strings[1], JOptionPane.INFORMATION_MESSAGE);
		} else {
			CameraSettingsDialog dialog = new CameraSettingsDialog(strings[2], this.owner, null);
			// The dialog is registered with the controller before it is shown.
			this.owner.controller.registerDialog(dialog);
			dialog.setVisible(true);
			// pack runs after setVisible, so the dialog is sized after it first appears.
			dialog.pack();
			this.owner.repaint();
		}
	}

	private static final String[] strings;

	static {
		// Two blocks of length-prefixed, xor-encoded segments
		String[] local = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 81;
		int pos = -1;
		int key = 54;
		boolean lastBlock = false;
		// Segment boundaries come from a starting length and then from a length char before each
		// later segment; an empty data string skips decoding.
		if (data.isEmpty()) java.util.Arrays.fill(local, ""); else while (true) {
			++pos;
			local[count++] = decode(data.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			segmentLength = 17;
			pos = -1;
			key = 104;
			lastBlock = true;
		}
		strings = local;
	}

	/**
	 * The key is xored with one of seven position masks, for example 54 ^ 121 = 79 at position 0.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 20;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 81;
				break;
			default:
				mask = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			++i;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
