package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class MainFrame2 extends JFrame {

	private JPanel contentPane;
	static ColorPickerPanel swatch;
	private JTextField inputField;
	private JCheckBox checkBox;

	
	private static final String[] texts;

	// Decodes the packed string table; after the first segment, each segment's length is stored just before it
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u000e';
		int key = 33;
		boolean lastPart = false;
		int pos = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 33;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u000e';
			key = 14;
			lastPart = true;
			pos = -1;
		}
		texts = decoded;
		swatch = new ColorPickerPanel();
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainFrame2 frame = new MainFrame2();
					frame.setVisible(true);
				} catch (Exception e) {
					Log.LOG.error(e);
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MainFrame2() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		JPanel panel = new JPanel();
		contentPane.add(panel, texts[5].isEmpty() ? null : texts[5]);
		Settings4[] setsT = ColorPickerPanel.getTokens();
		panel.setLayout(new MigLayout("", texts[3], texts[1]));
		
		swatch.setBounds(0, 0, 32, 32);
		Border debugB = new LineBorder(Color.BLACK, 2);
		
		swatch.setBorder(debugB);
		
		ResetAction aa = new ResetAction(
				this
				, null
				, texts[6]
				, swatch
				);
		
		swatch.addActionListener(aa);
		panel.add(swatch, texts[7]);
		
		Settings4[] setsT2 = setsT;
		
		checkBox = new JCheckBox(texts[2]);
		panel.add(checkBox, texts[0]);
		
		inputField = new JTextField();
		panel.add(inputField, texts[4]);
		inputField.setColumns(10);
		
		if(setsT2 == null) {
			Settings4.storeAll(new Settings4[3]);
		}
	}

}
