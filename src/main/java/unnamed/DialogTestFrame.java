/*
 * Builds a frame whose MigLayout panel holds a toggle button, a text field and an action button,
 * and creates a modeless Flags2 dialog owned by this frame. The two button listeners are given the
 * frame itself and reach the dialog and text field through the package-private fields. main posts
 * a FrameLauncher to the event queue and does not build the frame directly.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DialogTestFrame extends JFrame {

	private JPanel contentPanel;
	
	/**
	 * Text constants, decoded when the class is loaded.
	 */
	private static final String[] strings;
	static {
		// Fills the eight text constants when the class loads. An empty data string gives eight
		// empty entries. Otherwise data is cut into parts: the first is partLength long, and each
		// later one starts after a character giving its length. When the first data string runs
		// out, a second is read with its own key.
		final String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 8;
		int offset = -1;
		int key = 7;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			// Offset starts at -1, so the first part begins at 0. After a part, offset sits on the
			// length character, and this increment steps past it. With partLength 8, characters 0
			// to 7 are read, character 8 gives the next length, and the next part starts at 9.
			offset ++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// each character is XOR-ed with the part key and a position-dependent mask
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 50;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index ++;
			} while (index < chars.length);
			// Each part fills the next slot, so together the two data strings must hold at most
			// eight parts.
			decoded[count ++] = new String(chars).intern();
			offset += partLength;
			if (offset < length) {
				// the character after each part holds the length of the next part
				partLength = data.charAt(offset);
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				length = data.length();
				partLength = 8;
				offset = -1;
				key = 99;
			} else {
				break;
			}
		}
		strings = decoded;
	}
	
	public static void main(final String[] args) {
		EventQueue.invokeLater(new FrameLauncher());
	}
	
	private JFrame owner = null;
	/**
	 * Create the frame.
	 */
	public DialogTestFrame() {
		// Set before the dialog is built, so the Flags2 dialog gets this frame as its owner.
		this.owner = this;
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBounds(100, 100, 687, 300);
		this.contentPanel = new JPanel();
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPanel);
		this.contentPanel.setLayout(new MigLayout("", strings[2], strings[1]));
		dialog = new Flags2(owner, Dialog.ModalityType.MODELESS, strings[5], false, true, null);
		final JButton button = new JButton(strings[3]);
		// The listener is given the frame, not the dialog, so it reads the dialog field when a
		// click arrives.
		button.addActionListener(new VisibilityToggleListener(this));
		this.contentPanel.add(button, strings[0]);
		this.inputField = new JTextField();
		this.contentPanel.add(this.inputField, strings[7]);
		this.inputField.setColumns(10);
		this.actionButton = new JButton(strings[4]);
		this.actionButton.addActionListener(new TextSubmitListener(this));
		this.contentPanel.add(this.actionButton, strings[6]);
	}
	
	Flags2 dialog;
	
	JTextField inputField;
	
	private JButton actionButton;
}
