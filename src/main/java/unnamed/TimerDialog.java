/*
 * Builds an always-on-top frame that sets the speed of a Timeline. It has a toolbar of six
 * ButtonFactory buttons, a unit selector and a value selector. The selector listeners call
 * setSpeed or setSpeedUnit and rewrite resultLabel using the suffix from getCalendar. The two maps
 * must be assigned before getTrack runs, since it reads them. OK and Cancel both just hide the
 * window.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TimerDialog extends JFrame{
	
	final Timeline controller;
	
	/**
	 * Button label and icon texts, looked up with the text constants as keys. A key with no entry
	 * yields null.
	 */
	private final Map<String, String> labels2;
	
	private final Map<String, String> tooltips;
	
	private final JPanel contentPanel = new JPanel();
	
	private final JPanel toolBarPanel = new JPanel();
	
	JButton firstButton = null;
	
	JButton secondButton = null;
	
	private JButton thirdButton = null;
	
	JButton fourthButton = null;
	
	JButton fifthButton = null;
	
	private JButton sixthButton = null;
	
	final String prefix;
	
	final String suffix;
	
	private JLabel resultLabel;
	
	private SliderSpinnerPanel unitSelector;
	
	private SliderSpinnerPanel valueSpinner;
	
	/**
	 * Text constants, decoded when the class is loaded.
	 */
	private static final String[] strings;
	static {
		// Uses the same scheme as DialogTestFrame with 50 slots: the first data string starts with
		// part length 14 and key 119, the second with 11 and 54. Together they may hold at most 50
		// parts.
		final String[] decoded = new String[50];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 14;
		int offset = -1;
		int key = 119;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset ++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// each character is XOR-ed with the part key and a position-dependent mask
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index ++;
			} while (index < chars.length);
			decoded[count ++] = new String(chars).intern();
			offset += partLength;
			if (offset < length) {
				// the character after each part holds the length of the next part
				partLength = data.charAt(offset);
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				length = data.length();
				partLength = 11;
				offset = -1;
				key = 54;
			} else {
				break;
			}
		}
		strings = decoded;
	}
	
	public static void main(final String[] args) {
		EventQueue.invokeLater(new TimelineLauncher());
	}
	
	public TimerDialog(@TypeUseAnnotation final Timeline controller, final String title, final Map<String, String> labels2,
			final Map<String, String> tooltips) {
		super();
		this.prefix = strings[4];
		this.suffix = strings[19];
		this.controller = controller;
		this.labels2 = labels2;
		this.tooltips = tooltips;
		setAlwaysOnTop(true);
		setTitle(title);
		// Called from the constructor. A subclass override therefore runs before that subclass's
		// own field initializers.
		copyListeners();
		// Closing from the title bar disposes the window, whereas OK and Cancel only hide it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPanel);
		this.contentPanel.setLayout(new MigLayout("", strings[8], strings[26]));
		
		final JPanel panel = new JPanel();
		this.contentPanel.add(panel, strings[28]);
		panel.setLayout(new MigLayout("", strings[5], strings[42]));
		
		final JToolBar bar = getTrack();
		this.toolBarPanel.add(bar);
		this.contentPanel.add(this.toolBarPanel, strings[10]);
		
		// The unit selector lists the enum names in ordinal order, so a selected index maps back
		// through timeUnits[index]. It starts at SECONDS, which matches the setSpeedUnit call just
		// after.
		final TimeUnit2[] timeUnits = TimeUnit2.values();
		final String[] unitNames = new String[timeUnits.length];
		for (int i = 0; i < timeUnits.length; i ++) {
			unitNames[i] = timeUnits[i].name();
		}
		// The maximum of 60 matches what the unit listener sets for SECONDS and MINUTES, the unit
		// selected at start.
		this.valueSpinner = new SliderSpinnerPanel(strings[45], 1, 60, 1);
		// Reads unitSelector and resultLabel, which are assigned only further down, so no value
		// event may fire before then. At unit index 0 the value is shown divided by 1000, so 250
		// appears as 0.25.
		this.valueSpinner.addActionListener(event -> {
			final int value = this.valueSpinner.getValue();
			this.controller.setSpeed(value);
			final double displayValue = unitSelector.getValue().intValue() == 0 ? value / 1000.0 : value;
			// This local suffix hides the suffix field.
			final String suffix = getCalendar();
			final String result = strings[21] + displayValue + " " + suffix + strings[39];
			this.resultLabel.setText(result);
		});
		this.contentPanel.add(this.valueSpinner, strings[38]);
		this.unitSelector = new SliderSpinnerPanel(strings[0], unitNames, TimeUnit2.SECONDS.ordinal());
		this.controller.setSpeedUnit(TimeUnit2.SECONDS);
		this.unitSelector.addActionListener(event -> {
			final TimeUnit2 unit = timeUnits[unitSelector.getValue()];
			// Changing the unit resets the value to 1 before the new maximum is applied. A unit
			// not named below keeps the previous maximum.
			valueSpinner.setSliderValue(1);
			if (unit == TimeUnit2.MILLISECONDS) {
				valueSpinner.setMaximum(1000);
			}
			if (unit == TimeUnit2.SECONDS || unit == TimeUnit2.MINUTES) {
				valueSpinner.setMaximum(60);
			}
			if (unit == TimeUnit2.HOURS) {
				valueSpinner.setMaximum(24);
			}
			if (unit == TimeUnit2.DAY) {
				valueSpinner.setMaximum(31);
			}
			this.controller.setSpeedUnit(unit);
			// Right after the reset the value is 1, so unit index 0 shows 0.001. This text uses
			// different surrounding constants from the value listener.
			final double displayValue = unitSelector.getValue().intValue() == 0 ? valueSpinner.getValue().intValue() / 1000.0 : valueSpinner.getValue().intValue();
			final String suffix = getCalendar();
			final String result = strings[4] + displayValue + " " + suffix + strings[11];
			this.resultLabel.setText(result);
		});
		this.contentPanel.add(this.unitSelector, strings[31]);
		this.resultLabel = new JLabel(strings[16]);
		this.contentPanel.add(this.resultLabel, strings[25]);
		{
			final JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			// Added to the MigLayout content panel with its own constraint string, not to a
			// BorderLayout region.
			getContentPane().add(buttonPane, strings[13]);
			{
				final JButton okButton = new JButton(strings[30]);
				okButton.setActionCommand(strings[17]);
				okButton.addActionListener(event -> setVisible(false));
				buttonPane.add(okButton);
				// Enter in the window triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				final JButton cancelButton = new JButton(strings[15]);
				cancelButton.setActionCommand(strings[14]);
				cancelButton.addActionListener(event -> setVisible(false));
				buttonPane.add(cancelButton);
			}
		}

	}
	
	/** Shows a status in the window: its text, with its detail as the tooltip. */
	public void showStatus(final String status, final String detail) {
		// The text stays until the next selector event overwrites the label. The detail stays as
		// the tooltip.
		this.resultLabel.setText(status);
		this.resultLabel.setToolTipText(detail);
	}
	
	protected void copyListeners() {
		addWindowListener(new DismissOnCloseListener(this));
	}
	
	/**
	 * Builds the six buttons and stores each in its field. Each button passes the same labels2
	 * lookup four times and one tooltips entry to ButtonFactory. Each also gets an action built
	 * with this frame and an empty string, a Messages object and 32. Only the fifth starts
	 * selected.
	 */
	private JToolBar getTrack() {
		final JToolBar bar = new JToolBar(SwingConstants.HORIZONTAL);
		bar.setFloatable(false);
		this.firstButton = ButtonFactory.createButton(null, this.labels2.get(strings[22]), this.labels2.get(strings[22]), this.labels2.get(strings[22]),
				this.labels2.get(strings[22]), this.tooltips.get(strings[2]), null, new SelectFirstOptionAction(this, ""), new Messages(strings[18]), 32);
		this.firstButton.setSelected(false);
		bar.add(this.firstButton);
		
		this.secondButton = ButtonFactory.createButton(null, this.labels2.get(strings[40]), this.labels2.get(strings[40]), this.labels2.get(strings[40]),
				this.labels2.get(strings[40]), this.tooltips.get(strings[33]), null, new SelectSecondOptionAction(this, ""), new Messages(strings[44]), 32);
		this.secondButton.setSelected(false);
		bar.add(this.secondButton);
		
		this.thirdButton = ButtonFactory.createButton(null, this.labels2.get(strings[12]), this.labels2.get(strings[12]), this.labels2.get(strings[12]),
				this.labels2.get(strings[12]), this.tooltips.get(strings[43]), null, new ClearOptionsAction(this, ""), new Messages(strings[48]), 32);
		this.thirdButton.setSelected(false);
		bar.add(this.thirdButton);
		
		this.fourthButton = ButtonFactory.createButton(null, this.labels2.get(strings[7]), this.labels2.get(strings[7]), this.labels2.get(strings[7]),
				this.labels2.get(strings[7]), this.tooltips.get(strings[29]), null, new SelectThirdOptionAction(this, ""), new Messages(strings[49]), 32);
		this.fourthButton.setSelected(false);
		bar.add(this.fourthButton);
		
		this.fifthButton = ButtonFactory.createButton(null, this.labels2.get(strings[34]), this.labels2.get(strings[34]), this.labels2.get(strings[34]),
				this.labels2.get(strings[34]), this.tooltips.get(strings[3]), null, new SelectFourthOptionAction(this, ""), new Messages(strings[1]), 32);
		this.fifthButton.setSelected(true);
		bar.add(this.fifthButton);
		
		this.sixthButton = ButtonFactory.createButton(null, this.labels2.get(strings[41]), this.labels2.get(strings[41]), this.labels2.get(strings[41]),
				this.labels2.get(strings[41]), this.tooltips.get(strings[20]), null, new ApplyTimestampAction(this, ""), new Messages(strings[35]), 32);
		this.sixthButton.setSelected(false);
		bar.add(this.sixthButton);
		return bar;
	}
	
	/**
	 * Each unit index from 0 to 4 has its own pair of constants. The first is chosen when the
	 * value is exactly 1 and the second otherwise. Any other index leaves the empty default. Both
	 * selectors must already exist.
	 */
	public String getCalendar() {
		String suffix = "";
		if (this.unitSelector.getValue().intValue() == 0) {
			suffix = (this.valueSpinner.getValue().intValue() == 1 ? strings[36] : strings[9]);
		}
		if (this.unitSelector.getValue().intValue() == 1) {
			suffix = (this.valueSpinner.getValue().intValue() == 1 ? strings[23] : strings[47]);
		}
		if (this.unitSelector.getValue().intValue() == 2) {
			suffix = (this.valueSpinner.getValue().intValue() == 1 ? strings[46] : strings[32]);
		}
		if (this.unitSelector.getValue().intValue() == 3) {
			suffix = (this.valueSpinner.getValue().intValue() == 1 ? strings[27] : strings[24]);
		}
		if (this.unitSelector.getValue().intValue() == 4) {
			suffix = (this.valueSpinner.getValue().intValue() == 1 ? strings[37] : strings[6]);
		}
		return suffix;
	}
}
