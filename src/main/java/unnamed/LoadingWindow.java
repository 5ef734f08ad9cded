package unnamed;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class LoadingWindow extends JWindow {
	private JLabel label;

	public LoadingWindow() {
		label = new JLabel(strings[2]);
		getContentPane().add(label);
		pack();
	}

	public void showLoading(String task) {
		setVisible(true);
		toFront();
		setLocationRelativeTo(null);
		new Thread(() -> animateText(task)).start();
	}

	public void hideWindow() {
		setVisible(false);
	}

	private void animateText(String task) {
		String base = strings[6] + task + strings[4];
		while (true) {
			if (!isVisible()) {
				dispose();
				break;
			}
			if (base.endsWith(strings[0])) {
				base = base.replace(strings[5], "");
			} else {
				base += "";
			}
			label.setText(strings[3] + base + strings[1]);
			pack();
			setLocationRelativeTo(null);

			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Log.print(Log.stackTrace(e));
			}
		}
	}

	private static final String[] strings;

	static {
		// decodes the length-prefixed segments of two packed parts, each part with its own key
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0003';
		int position = -1;
		int key = 58;
		boolean lastPart = false;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 13;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u0003';
			position = -1;
			key = 67;
			lastPart = true;
		}

		strings = decoded;
	}
}
