/*
 * Shows one fixed message on the owning MainFrame7 whenever an action fires. The text is built
 * once in the static initializer by decode, and every actionPerformed passes that same string to
 * owner.showMessage.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

	final MainFrame7 owner;

	ButtonActionListener(MainFrame7 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showMessage(command);
	}

	private static final String command;

	static {
		command = decode("");
	}

	// xor-decodes the stored text, at least one character is always processed
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		if (chars.length == 0) return "";
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 43;
				break;
			case 1:
				mask = 69;
				break;
			case 2:
				mask = 30;
				break;
			case 3:
				mask = 63;
				break;
			case 4:
				mask = 90;
				break;
			case 5:
				mask = 88;
				break;
			default:
				mask = 25;
				break;
			}
			// Each character is XORed with 96 combined with a mask that cycles through seven
			// values by index % 7, so index 7 reuses the index-0 mask.
			chars[index] = (char) (chars[index] ^ (96 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
