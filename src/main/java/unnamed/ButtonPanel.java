/*
 * Builds a small panel holding three toggle buttons inside a nested MigLayout container, taking
 * every layout constraint, the shared button label and the public mode keys from a static string
 * table. The static initializer fills that table before any instance exists, so the constructor
 * can index it freely. Model change notifications go through onModelChanged to refresh, whose body
 * is empty.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class ButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public static final String modeKeyPrimary;
	public static final String modeKeySecondary;
	public static final String modeKeyTertiary;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	private static String buttonLabel;
	private JToggleButton leftButton;
	private JToggleButton centerButton;
	private JToggleButton rightButton;
	private JPanel buttonContainer;

	/**
	 * Create the panel.
	 */
	public ButtonPanel(final AppContext applicationContext, Container formPanel) {
		setBorder(null);
		try {
			buttonContainer = new JPanel();
			// The outer panel and the inner button container each take their three MigLayout
			// constraint strings from fixed table slots.
			setLayout(new MigLayout(stringTable[12], stringTable[11],
					stringTable[5]));
			setPreferredSize(new Dimension(99, 168));
			buttonContainer.setLayout(new MigLayout(stringTable[3], stringTable[13], stringTable[8]));
			add(buttonContainer, stringTable[0]);

			// All three buttons are created with the same label from the static table.
			leftButton = new JToggleButton(buttonLabel);
			buttonContainer.add(leftButton, stringTable[4]);

			centerButton = new JToggleButton(buttonLabel);
			buttonContainer.add(centerButton, stringTable[2]);

			rightButton = new JToggleButton(buttonLabel);
			buttonContainer.add(rightButton, stringTable[1]);
		} catch (Exception ex) {
			// Any exception while building is logged and swallowed, so the constructor returns
			// with whatever components were added before it.
			Log.LOG.error(ex);
		}
	}

	public void onModelChanged(Observable arg0, Object arg1) {
		refresh();
	}

	public void refresh() {
	}

	private static final String[] stringTable;

	// Decodes the two length-prefixed blocks of encoded strings into the table.
	static {
		String[] table = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 13;
		// pos starts at -1 because each pass first increments it past a length character; with
		// chunkLength 13, the first chunk spans indices 0 to 12, then pos becomes 13, where the
		// next length prefix is read and later skipped.
		int pos = -1;
		int key = 60;
		boolean secondBlock = false;
		if (data.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				// Each character is XORed with the block key combined with a mask that repeats
				// every seven positions.
				switch (n % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 79;
						break;
					case 4:
						mask = 98;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 32;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// Finishing the first block switches to the second with its own starting chunk length
			// and key; finishing the second block ends the loop.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 5;
			pos = -1;
			key = 33;
		}
		// The public mode keys and the shared label are assigned only after the table is complete.
		stringTable = table;
		modeKeyPrimary = stringTable[10];
		modeKeySecondary = stringTable[6];
		modeKeyTertiary = stringTable[9];
		buttonLabel = stringTable[7];
	}
}
