/*
 * Frame holding a read-only styled text pane, a text area and a button, whose content type, layout
 * constraints, button label and message wrapper all come from a string table built by the static
 * block. The button's listener receives this frame, and showMessage replaces the pane's text.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

public class MainFrame7 extends JFrame {
	private JPanel panel;
	private JTextPane textPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Frame creation is deferred to the event dispatch thread through OpenWindowTask.
		EventQueue.invokeLater(new OpenWindowTask());
	}

	/**
	 * Create the frame.
	 */
	public MainFrame7() {
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);

		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BorderLayout(0, 0));
		setContentPane(panel);

		textPane = new JTextPane();
		textPane.setContentType(strings[3]);
		textPane.setEditable(false);
		textPane.setOpaque(false);
		// An empty table entry becomes a null constraint, which BorderLayout places in the center.
		panel.add(textPane, strings[5].isEmpty() ? null : strings[5]);
		JTextArea textArea = new JTextArea();
		panel.add(textArea, strings[4].isEmpty() ? null : strings[4]);

		JButton btnNewButton = new JButton(strings[2]);
		btnNewButton.addActionListener(new ButtonActionListener(this));
		panel.add(btnNewButton, strings[0].isEmpty() ? null : strings[0]);
	}

	public void showMessage(String message) {
		textPane.setMaximumSize(new Dimension(100, 50));
		// The message is wrapped between two table entries and replaces the pane's whole content.
		textPane.setText(strings[6] + message + strings[1]);
	}

	private static final String strings[];
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int offset = -1;
		// With empty data every entry is "", otherwise the data is read as consecutive chunks: the
		// first is chunkLength chars long and each later chunk's length is the char code right
		// after the previous chunk.
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer: while (true) {
			int key = 75;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int pos = 0;
				// XOR each character with the key and a position-dependent mask
				do {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 100;
							break;
						case 2:
							mask = 81;
							break;
						case 3:
							mask = 67;
							break;
						case 4:
							mask = 121;
							break;
						case 5:
							mask = 11;
							break;
						default:
							mask = 50;
							break;
					}
					// The mask repeats every seven positions, so pos 8 uses the same mask as pos
					// 1.
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				decoded[count++] = new String(chars).intern();
				offset += chunkLength;
				if (mode == 0) {
					if (offset >= dataLength) {
						strings = decoded;
						break outer;
					}
					chunkLength = data.charAt(offset);
				} else {
					if (offset < dataLength) {
						chunkLength = data.charAt(offset);
						continue outer;
					}
					// When the first data string runs out, decoding moves to a second one with key
					// 105 and mode 0, and only the end of that second string assigns strings.
					data = "";
					dataLength = data.length();
					chunkLength = 6;
					offset = -1;
				}
				key = 105;
				offset++;
				chunk = data.substring(offset, offset + chunkLength);
				mode = 0;
			}
		}
	}

}
