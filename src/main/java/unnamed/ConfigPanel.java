package unnamed;

import geometry.MutablePoint3d;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField inputField;
	private JTextField valueField;
	private JTextField nameField;
	ConfigPanel self;
	private static int initValue;
	private JTextField codeField;
	private JTable resultTable;
	private static final String[] STRINGS;

	// Builds the string table from its encoded form.
	static {
		String[] decoded = new String[83];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0002';
		int pos = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else outer: while (true) {
			int key = 77;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeAlias = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int endCopy = end;
						char[] bufferCopy = buffer;
						int keyAlias = keyCopy;
						end = endCopy;
						if (endCopy <= index) {
							String value = new String(buffer).intern();
							int endAlias = end;
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(pos);
										break;
									}
									STRINGS = decoded;
									initValue = 400;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(pos);
										continue outer;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\r';
									pos = -1;
									break;
							}
							key = 16;
							pos++;
							chunk = encoded.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int keyValue = keyCopy;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] targetCopy = target;
						int positionCopy = position;
						int keyValueCopy = keyValue;
						char ch = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 24;
								break;
							case 1:
								salt = 63;
								break;
							case 2:
								salt = 63;
								break;
							case 3:
								salt = 111;
								break;
							case 4:
								salt = 46;
								break;
							case 5:
								salt = 76;
								break;
							default:
								salt = 36;
								break;
						}
						targetCopy[positionCopy] = (char) (ch ^ (keyValueCopy ^ salt));
						index++;
						if (keyCopy != 0) {
							pending = 1;
							break;
						}
						keyValue = keyCopy;
						target = buffer;
						position = keyCopy;
					}
				}
			}
		}
	}

	public ConfigPanel() {
		self = this;
		setLayout(new MigLayout(STRINGS[57], STRINGS[28], STRINGS[38]));
		
		JPanel leftVertPanel = new JPanel();
		add(leftVertPanel, STRINGS[25]);
		leftVertPanel.setLayout(new MigLayout(STRINGS[5], STRINGS[8], STRINGS[77]));
		
		JPanel filesSelectionPanel = new JPanel();
		leftVertPanel.add(filesSelectionPanel, STRINGS[68]);
		
		JToggleButton button_13 = new JToggleButton("");
		filesSelectionPanel.add(button_13);
		
		JPanel ledPanel = new JPanel();
		leftVertPanel.add(ledPanel, STRINGS[73]);
		ledPanel.setLayout(new MigLayout("", STRINGS[52], STRINGS[0]));
		
		JToggleButton btn_green = new JToggleButton("");
		ledPanel.add(btn_green, STRINGS[31]);
		
		JToggleButton btn_yellow = new JToggleButton("");
		ledPanel.add(btn_yellow, STRINGS[65]);
		
		String[] defaults = Defaults.getValues();
		
		JToggleButton btn_red = new JToggleButton("");
		ledPanel.add(btn_red, STRINGS[50]);
		
		JButton btnNewButton = new JButton("");
		ledPanel.add(btnNewButton, STRINGS[15]);
		
		JCheckBox chckbxWireMode = new JCheckBox(STRINGS[62]);
		leftVertPanel.add(chckbxWireMode, STRINGS[34]);
		
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(panel, STRINGS[78]);
		panel.setLayout(new MigLayout("", STRINGS[67], STRINGS[58]));
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1, STRINGS[18]);
		panel_1.setLayout(new MigLayout(STRINGS[5], STRINGS[1], STRINGS[22]));
		
		JLabel lblName = new JLabel(STRINGS[35]);
		panel_1.add(lblName, STRINGS[72]);
		
		nameField = new JTextField();
		nameField.setColumns(10);
		panel_1.add(nameField, STRINGS[46]);
		
		JPanel codePanel = new JPanel();
		panel.add(codePanel, STRINGS[17]);
		codePanel.setLayout(new MigLayout(STRINGS[5], STRINGS[63], STRINGS[21]));
		
		JLabel lblCode = new JLabel(STRINGS[61]);
		codePanel.add(lblCode, STRINGS[74]);
		
		codeField = new JTextField();
		codeField.setColumns(10);
		codePanel.add(codeField, STRINGS[44]);
		
		JPanel nameButtonsPanel = new JPanel();
		panel.add(nameButtonsPanel, STRINGS[59]);
		nameButtonsPanel.setLayout(new MigLayout(STRINGS[5], STRINGS[63], STRINGS[16]));
		
		JPanel panel_2 = new JPanel();
		nameButtonsPanel.add(panel_2, STRINGS[9]);
		panel_2.setLayout(new MigLayout(STRINGS[5], STRINGS[19], STRINGS[24]));
		
		JLabel lblNewLabel_1 = new JLabel(STRINGS[14]);
		panel_2.add(lblNewLabel_1, STRINGS[43]);
		
		JToggleButton button = new JToggleButton("");
		panel_2.add(button, STRINGS[36]);
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setHorizontalAlignment(SwingConstants.RIGHT);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		button.setIcon(IconLoader.loadIcon(STRINGS[37], STRINGS[76], 16));
		button.setSelectedIcon(IconLoader.loadIcon(STRINGS[75], STRINGS[79], 16));
		
		inputField = new JTextField();
		nameButtonsPanel.add(inputField, STRINGS[2]);
		inputField.setColumns(10);
		
		JPanel panel_4 = new JPanel();
		panel.add(panel_4, STRINGS[10]);
		panel_4.setLayout(new MigLayout(STRINGS[5], STRINGS[63], STRINGS[39]));
		
		JPanel panel_5 = new JPanel();
		panel_4.add(panel_5, STRINGS[9]);
		panel_5.setLayout(new MigLayout(STRINGS[5], STRINGS[53], STRINGS[80]));
		
		JLabel lblNewLabel_2 = new JLabel(STRINGS[66]);
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.LEFT);
		panel_5.add(lblNewLabel_2, STRINGS[27]);
		
		JToggleButton button_2 = new JToggleButton("");
		panel_5.add(button_2, STRINGS[3]);
		button_2.setMargin(new Insets(0, 0, 0, 0));
		button_2.setHorizontalTextPosition(SwingConstants.LEFT);
		button_2.setHorizontalAlignment(SwingConstants.RIGHT);
		button_2.setFocusPainted(false);
		button_2.setContentAreaFilled(false);
		button_2.setBorderPainted(false);
		button_2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		button_2.setIcon(IconLoader.loadIcon(STRINGS[75], STRINGS[6], 16));
		button_2.setSelectedIcon(IconLoader.loadIcon(STRINGS[75], STRINGS[47], 16));
		
		JTextArea commentArea = new JTextArea();
		commentArea.setText(STRINGS[32]);
		commentArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel_4.add(commentArea, STRINGS[2]);
		
		JPanel panel_3 = new JPanel();
		panel.add(panel_3, STRINGS[7]);
		panel_3.setLayout(new MigLayout(STRINGS[5], STRINGS[63], STRINGS[41]));
		
		JLabel lblNewLabel_3 = new JLabel(STRINGS[54]);
		panel_3.add(lblNewLabel_3, STRINGS[55]);
		
		valueField = new JTextField();
		panel_3.add(valueField, STRINGS[13]);
		valueField.setColumns(10);
		
		JButton btnNewButton_1 = new JButton(STRINGS[42]);
		panel_3.add(btnNewButton_1, STRINGS[40]);
		
		JPanel panel_6 = new JPanel();
		add(panel_6, STRINGS[81]);
		
		panel_6.setLayout(new MigLayout("", STRINGS[63], STRINGS[21]));
		
		JLabel lblNewLabel = new JLabel(STRINGS[70]);
		panel_6.add(lblNewLabel, STRINGS[11]);
		
		PointPanel point3Panel = new PointPanel(Messages.getBundle(), false, ColumnValueType.POSITION3, Availability.ENABLED, null);
		panel_6.add(point3Panel, STRINGS[2]);
		
		point3Panel.setPoint(new MutablePoint3d(500480.123, 600879.345, 7000.678));
		
		JPanel buttonsPanel = new JPanel();
		add(buttonsPanel, STRINGS[30]);
		
		buttonsPanel.setLayout(new MigLayout("", STRINGS[67], STRINGS[67]));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		buttonsPanel.add(scrollPane_1, STRINGS[9]);
		
		resultTable = new JTable();
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultTable.setBackground(SystemColor.controlLtHighlight);
		resultTable.setBorder(null);
		resultTable.setCellSelectionEnabled(true);
		resultTable.setModel(new ResultTableModel(this, new Object[][]{{null,null,null,null,"",},{null,null,null,null,null,},{null,null,null,null,null,},{null,null,null,null,null,},},
			new String[] {
				STRINGS[29], STRINGS[56], STRINGS[20], STRINGS[71], STRINGS[26]
			}
		));
		resultTable.getColumnModel().getColumn(0).setPreferredWidth(25);
		resultTable.getColumnModel().getColumn(0).setMinWidth(25);
		resultTable.getColumnModel().getColumn(0).setMaxWidth(25);
		resultTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		resultTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		resultTable.getColumnModel().getColumn(2).setMinWidth(60);
		resultTable.getColumnModel().getColumn(4).setResizable(false);
		resultTable.getColumnModel().getColumn(4).setPreferredWidth(40);
		resultTable.getColumnModel().getColumn(4).setMinWidth(25);
		resultTable.getColumnModel().getColumn(4).setMaxWidth(40);
		scrollPane_1.setViewportView(resultTable);
				
		JPanel selectorsPanel = new JPanel();
		add(selectorsPanel, STRINGS[33]);
		selectorsPanel.setLayout(new MigLayout("", STRINGS[51], STRINGS[45]));
		
		JLabel lblNewLabel_4 = new JLabel(STRINGS[4]);
		selectorsPanel.add(lblNewLabel_4, STRINGS[11]);
		
		JLabel lblNewLabel_5 = new JLabel(STRINGS[82]);
		selectorsPanel.add(lblNewLabel_5, STRINGS[60]);
		
		JLabel lblNewLabel_6 = new JLabel(STRINGS[69]);
		selectorsPanel.add(lblNewLabel_6, STRINGS[64]);
		
		JLabel lblNewLabel_7 = new JLabel(STRINGS[48]);
		selectorsPanel.add(lblNewLabel_7, STRINGS[12]);
		
		JLabel lblNewLabel_8 = new JLabel(STRINGS[49]);
		selectorsPanel.add(lblNewLabel_8, STRINGS[23]);
		
		if (defaults!=null) Registry.registerAll(new Registry[3]);
		
		
	}
	public static void main(String args[]) { EventQueue.invokeLater(new FrameLauncher2());}
}
