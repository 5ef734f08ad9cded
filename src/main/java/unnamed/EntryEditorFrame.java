/*
 * Builds a small always-on-top window for editing the text and start time of a single time entry
 * held by a Row2 store. The constructor lays out a text field, a date button that opens a
 * DateTimeDialog, and OK, Cancel and help buttons. OK copies the field text and any chosen date
 * into the entry, creating one if needed, then passes it to store.save. All labels and layout
 * constraints come from a static string table filled when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EntryEditorFrame extends JFrame implements KeyFilter, MouseListener {

	private JPanel contentPanel;

	private Document5 session = null;
	Row2 store = null;
	/**
	 * Set only when the date button is pressed; OK uses it for the entry's times, otherwise those
	 * times stay as they were.
	 */
	private DateTimeDialog range;
	/**
	 * Stays null unless the store holds exactly one entry, in which case OK creates a fresh
	 * TimeEntry.
	 */
	private TimeEntry entry = null;
	
	public static void main(String args[]) {
		EventQueue.invokeLater(new NoOpTaskL());
	}

	public EntryEditorFrame(Document5 session, Row2 store) {
		setTitle(strings[32]);
		
		contentPanel = new JPanel();

		this.session = session;
		this.store = store;
		// With a null store the constructor stops here, before the content pane is set, any
		// listener is attached or the window is shown.
		if (this.store == null) {
			return;
		}

		JPanel panel_2 = new JPanel();
		contentPanel.setLayout(new MigLayout("", strings[24], strings[13]));
		contentPanel.add(panel_2, strings[6]);
		setContentPane(contentPanel);

		addWindowFocusListener(new EntryEditorFocusListener(this, session));

		// Only a single entry can be edited here
		if (this.store.getEntryCount() == 1) {
			entry = this.store.getEntry();
		}
		
		panel_2.setLayout(new MigLayout("", strings[31], strings[10]));
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[25], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		JLabel lblStopScriptAt = new JLabel(strings[35]);
		panel_2.add(lblStopScriptAt, strings[21]);
		JTextField stopScriptAtField = new JTextField();
		stopScriptAtField.setText(entry != null ? entry.getText() : "");
		stopScriptAtField.setColumns(10);
		panel_2.add(stopScriptAtField, strings[1]);
		
		JLabel lblStartStopWhen = new JLabel(strings[0]);
		panel_2.add(lblStartStopWhen, strings[12]);
		
		JButton btnLaunchApp = new JButton(strings[20]);
		// Each press builds a new dialog, seeded from the entry's start time or the current time,
		// and replaces any earlier dialog.
		btnLaunchApp.addActionListener(event -> range = new DateTimeDialog(2,
				entry != null ? entry.getStart().getTime() : new Date()));
		panel_2.add(btnLaunchApp, strings[7]);

		JPanel panel_1 = new JPanel();
		contentPanel.add(panel_1, strings[2]);

		JButton okButton = new JButton(strings[3]);
		okButton.addActionListener(event -> {
			String t = stopScriptAtField.getText();
			if (entry == null) {
				entry = new TimeEntry();
			}
			entry.setText(t);
			// Start and end receive the same date, so the saved entry ends at the instant it
			// starts.
			if (range != null) {
				entry.getStart().setTime(range.getDate());
				entry.getEnd().setTime(range.getDate());
			}
			this.store.save(entry);
			setVisible(false);
		});

		panel_1.setLayout(new MigLayout("", strings[34], strings[11]));
		panel_1.add(okButton, strings[8]);

		JButton cancelButton = new JButton(strings[16]);
		cancelButton.addActionListener(event -> setVisible(false));
		panel_1.add(cancelButton, strings[22]);

		// The help text is computed once here by describe() and handed to the button through
		// Messages.
		JButton helpButton = ButtonFactory.createButton(null, strings[15], strings[15], strings[15], strings[15], strings[29],
				null, new CommandListener(EntryEditorFrame.this, ""), new Messages(describe()),
				32);
		helpButton.setSelected(false);
		panel_1.add(helpButton, strings[14]);

		setAlwaysOnTop(true);

		setBounds(100, 100, 450, 300);

		setPreferredSize(new java.awt.Dimension(400, 200));
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
		pack();
	}

	/**
	 * Joins fixed table entries into one message; the section around strings[19] is added only
	 * when that entry is non-null.
	 */
	public String describe() {
		String one = strings[19];
		String msg = strings[36] + strings[4];
		if (one != null) {
			msg += strings[27] + one + strings[5];
		}
		msg += strings[18];
		msg += strings[33];
		msg += strings[26];
		msg += strings[30];
		msg += strings[9];
		msg += strings[23];
		msg += strings[17];
		msg += strings[28];
		return msg;
	}

	@Override
	public boolean matchesKey(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.VK_CONTROL: {
			return true;
		}
		default:
			return true;
		}

	}

	/**
	 * Mouse events are ignored; these empty bodies only satisfy MouseListener.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}
	private static final String strings[];

	// Decodes the string table: two packed sources, each entry prefixed by its length
	static  {
		// Thirty-seven slots, one for each index 0 to 36 used above.
		String as[] = new String[37];
		int k = 0;
		String s = "";
		int l = s.length();
		char c = '\013';
		int j = -1;
		int key = 90;
		boolean secondPart = false;
		if (s.isEmpty()) java.util.Arrays.fill(as, ""); else while (true) {
			j++;
			// j moves past the length character, then c characters are taken; for a first entry of
			// length 11, j goes from -1 to 0, covers positions 0 to 10, and j+=c lands on position
			// 11, the next length.
			String s1 = s.substring(j, j + c);
			char ac[] = s1.toCharArray();
			int i1 = ac.length;
			int l1 = 0;
			do {
				int mask;
				switch (l1 % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 57;
					break;
				}
				// XOR with key^mask, where mask cycles through seven positions, so applying the
				// same step again restores the character.
				ac[l1] = (char) (ac[l1] ^ (key ^ mask));
				l1++;
			} while (l1 < i1);
			String s2 = (new String(ac)).intern();
			as[k++] = s2;
			if ((j += c) < l) {
				c = s.charAt(j);
				continue;
			}
			// When the first source runs out, the loop switches to the second source with first
			// length 4 and key 23. Running out of the second source ends the loop.
			if (secondPart) {
				break;
			}
			s = "";
			l = s.length();
			c = '\004';
			j = -1;
			key = 23;
			secondPart = true;
		}
		strings = as;
	}
}
