/*
 * Shows a modal dialog with four check boxes in a titled group, two mutually exclusive radio
 * buttons, and a confirm and a cancel button, then reports what the user picked. The constructor
 * builds the whole component tree. It takes labels through Messages and layout constraints from
 * the static strings table by index. A caller runs showDialog, which blocks on the modal
 * setVisible until confirm or cancel records result and hides the dialog. Afterwards isChecked,
 * getCheckedOptions and isFirstRadioSelected read the live component states, so they must be
 * called on the instance that was shown.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog
		extends JDialog {

	/**
	 * Filled once when the class loads, before any constructor or method can run. Every label key,
	 * option key and layout constraint below is picked from it by a fixed index, so shifting an
	 * entry changes what each use means.
	 */
	private static final String[] strings;

	// Decodes the XOR-obfuscated string table used for option keys, layout constraints and labels.
	static {
		String[] decoded = new String[35];
		int index = 0;
		String text = "";
		int textLength = "".length();
		char step = 17;
		int pos = -1;
		if (text.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer: while (true) {
			int key = 19;
			pos++;
			String chunk = text.substring(pos, pos + step);
			int state = -1;
			while (true) {
				int mode = state;
				int state2 = state;
				char[] chars = chunk.toCharArray();
				int chunkLength = chars.length;
				int k = 0;
				int remaining = chunkLength;
				char[] chars1 = chars;
				int key2 = key;
				int loop;
				if (chunkLength <= 1) {
					loop = 0;
				} else {
					loop = 1;
				}
				while (true) {
					if (loop != 0) {
						int remaining2 = remaining;
						char[] chars2 = chars1;
						int pos2 = key2;
						remaining = remaining2;
						if (remaining2 <= k) {
							String value = new String(chars1).intern();
							int unused = remaining;
							switch (mode) {
								case 0:
									decoded[index++] = value;
									if ((pos += step) < textLength) {
										step = text.charAt(pos);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[index++] = value;
									if ((pos += step) < textLength) {
										step = text.charAt(pos);
										continue outer;
									}
									text = "";
									textLength = "".length();
									step = 33;
									pos = -1;
									break;
							}
							key = 45;
							pos++;
							chunk = text.substring(pos, pos + step);
							state = 0;
							break;
						}
						loop = 0;
						continue;
					}
					int remaining2 = key2;
					char[] chars2 = chars1;
					int pos2 = k;
					while (true) {
						char[] chars3 = chars2;
						int target = pos2;
						int keyPart = remaining2;
						char ch = chars2[pos2];
						int mask;
						switch (k % 7) {
							case 0:
								mask = 20;
								break;
							case 1:
								mask = 102;
								break;
							case 2:
								mask = 115;
								break;
							case 3:
								mask = 102;
								break;
							case 4:
								mask = 22;
								break;
							case 5:
								mask = 85;
								break;
							default:
								mask = 24;
								break;
						}
						chars3[target] = (char)(ch ^ (keyPart ^ mask));
						k++;
						if (key2 != 0) {
							loop = 1;
							break;
						}
						remaining2 = key2;
						chars2 = chars1;
						pos2 = key2;
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		try {
			// A null owner gives an ownerless dialog; because it is modal, setVisible blocks here
			// until the dialog is closed.
			OptionsDialog dialog = new OptionsDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			// Any exception while building or showing the dialog is logged, and main then returns
			// normally.
			Log.LOG.error(Log.describe(e));
		}
	}

	private final JPanel mainPanel = new JPanel();
	private JCheckBox firstCheckBox;
	private JCheckBox secondCheckBox;
	private JCheckBox thirdCheckBox;
	private JCheckBox fourthCheckBox;
	private JRadioButton firstRadio;
	private JRadioButton secondRadio;
	/**
	 * Stays CANCEL_OPTION unless confirm runs, so on a first showing, closing the dialog from its
	 * window frame reports a cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	private final ButtonGroup radioGroup = new ButtonGroup();

	/**
	 * Switches on hashCode first and then checks equals, so a different string with the same hash
	 * falls through to the final return. Any unknown key yields false, and a null key throws
	 * NullPointerException at hashCode.
	 */
	public boolean isChecked(String s) {
		String s1 = s;
		switch (s.hashCode()) {
			case -1846435544:
				if (!s1.equals(strings[3])) {
					break;
				}
				return secondCheckBox.isSelected();
			case -1103457724:
				if (!s1.equals(strings[9])) {
					break;
				}
				return thirdCheckBox.isSelected();
			case 2104238:
				if (!s1.equals(strings[26])) {
					break;
				}
				return fourthCheckBox.isSelected();
			case 93087508:
				if (!s1.equals(strings[15])) {
					break;
				}
				return firstCheckBox.isSelected();
			default:
				break;
		}
		return false;
	}

	/**
	 * Builds a new list on each call and adds up to four option keys in a fixed order, one for
	 * each isChecked test that passes; with nothing checked the list is empty.
	 */
	public List<String> getCheckedOptions() {
		List list = new ArrayList();
		String[] strings = OptionsDialog.strings;
		if (isChecked(strings[5])) {
			list.add(strings[15]);
		}
		String[] strings1 = OptionsDialog.strings;
		if (isChecked(strings1[30])) {
			list.add(strings1[3]);
		}
		String[] strings2 = OptionsDialog.strings;
		if (isChecked(strings2[0])) {
			list.add(strings2[9]);
		}
		String[] strings3 = OptionsDialog.strings;
		if (isChecked(strings3[1])) {
			list.add(strings3[26]);
		}
		return list;
	}

	/**
	 * The two radios share radioGroup and the first is preselected, so false here means the second
	 * one is selected.
	 */
	public boolean isFirstRadioSelected() {
		return firstRadio.isSelected();
	}

	public OptionsDialog(Window window) {
		// Application modality makes setVisible(true) in showDialog block the caller until
		// confirm, cancel or the frame's close button hides the dialog.
		super(window, Dialog.ModalityType.APPLICATION_MODAL);
		// This positioning happens before pack gives the dialog a size; showDialog positions it
		// again against its own component.
		setLocationRelativeTo(window);
		String[] strings = OptionsDialog.strings;
		setTitle(Messages.format(strings[33], new Object[0]));
		getContentPane().setLayout(new BorderLayout());

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// An empty constraint is replaced by null, which BorderLayout treats as the center region;
		// the button panel below is handled the same way.
		getContentPane().add(mainPanel, strings[2].isEmpty() ? null : strings[2]);
		mainPanel.setLayout(new MigLayout("", strings[31], strings[21]));

		JPanel panel = new JPanel();
		panel.setBorder(
				new TitledBorder(null, (new Messages(strings[10])).toString(), TitledBorder.LEADING, TitledBorder.TOP,
						null, null));
		mainPanel.add(panel, strings[27]);
		panel.setLayout(new MigLayout("", strings[13], strings[6]));

		firstCheckBox = new JCheckBox((new Messages(strings[12])).toString());
		panel.add(firstCheckBox, strings[25]);

		secondCheckBox = new JCheckBox((new Messages(strings[7])).toString());
		panel.add(secondCheckBox, strings[32]);

		thirdCheckBox = new JCheckBox((new Messages(strings[22])).toString());
		panel.add(thirdCheckBox, strings[4]);

		fourthCheckBox = new JCheckBox((new Messages(strings[17])).toString());
		panel.add(fourthCheckBox, strings[4]);

		JPanel panel1 = new JPanel();
		mainPanel.add(panel1, strings[34]);
		panel1.setLayout(new MigLayout("", strings[16], strings[29]));

		firstRadio = new JRadioButton((new Messages(strings[20])).toString());
		radioGroup.add(firstRadio);
		panel1.add(firstRadio, strings[14]);
		secondRadio = new JRadioButton((new Messages(strings[8])).toString());
		radioGroup.add(secondRadio);
		panel1.add(secondRadio, strings[11]);
		// Preselecting keeps exactly one radio selected from the start, since a ButtonGroup lets
		// the user switch the choice but not clear it.
		firstRadio.setSelected(true);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(panel2, strings[23].isEmpty() ? null : strings[23]);

		JButton button = new JButton(strings[24]);
		button.addActionListener((ActionEvent event) -> confirm());
		button.setActionCommand(strings[28]);
		panel2.add(button);
		// Making confirm the default button lets Enter close the dialog with OK_OPTION.
		getRootPane().setDefaultButton(button);

		JButton button1 = new JButton(strings[19]);
		button1.addActionListener((ActionEvent event) -> cancel());
		button1.setActionCommand(strings[18]);
		panel2.add(button1);

		// pack sizes the dialog to its preferred layout and only runs after every component has
		// been added.
		pack();
	}

	/**
	 * Returns only once the modal dialog is hidden, giving the result set by the last confirm or
	 * cancel: OK_OPTION or CANCEL_OPTION.
	 */
	public int showDialog(Component component) {
		setLocationRelativeTo(component);
		setVisible(true);
		return result;
	}

	/**
	 * Hiding rather than disposing keeps the components alive, so the getters can still read the
	 * user's choices after showDialog returns.
	 */
	public void confirm() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	/**
	 * Same as confirm but records CANCEL_OPTION; the check box and radio states are left as the
	 * user set them.
	 */
	public void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
}
