/*
 * A labelled slider paired with either a combo box of choices, where the slider spans the indices
 * 0..n-1, or a number spinner over min..max; each control mirrors the other. The updating and
 * settingValue flags stop listeners from echoing a change back to where it came from. The value
 * field holds the last slider value taken from a change made while settingValue was clear, and
 * registered ActionListeners hear only of changes that alter it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SliderSpinnerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JSlider slider;
	private JSpinner spinner;
	private JLabel label;
	/**
	 * True while the slider is pushing its value into the spinner or combo, or the spinner into
	 * the slider. This keeps the other control's listener from writing back.
	 */
	private boolean updating = false;
	/**
	 * While true, slider changes neither update value nor reach listeners; it is set during
	 * setValue and while a combo selection moves the slider.
	 */
	private boolean settingValue = false;
	private int value;
	private JComboBox<String> combo;
	private JComponent input;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	private static final String[] strings;
	// decodes the string constants of this class
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 5;
		int pos = -1;
		int key = 98;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 75;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 8;
			pos = -1;
			key = 68;
		}
		strings = decoded;
	}

	public SliderSpinnerPanel(String label, String[] values, int defaultItem) {
		// The slider spans the item indices. initSlider clamps defaultItem for the slider, but the
		// combo receives it as passed, and JComboBox throws IllegalArgumentException for an index
		// below -1 or at or beyond the item count.
		initSlider(label, 0, values.length - 1, defaultItem);
		combo = new JComboBox<String>(values);
		combo.setSelectedIndex(defaultItem);
		combo.addActionListener(event -> {
			int selected = combo.getSelectedIndex();
			// The updating check skips selections made by the slider's own listener, so the change
			// is not sent back.
			if (selected < values.length && selected >= 0 && !updating) {
				settingValue = true;
				slider.setValue(selected);
				settingValue = false;
			}
		});
		Flags.isPrimarySet();
		String largestString = "";
		// The longest item by character count, with a suffix, becomes the prototype that sets the
		// combo's width.
		for (String val : values) {
			if (val.length() > largestString.length()) {
				largestString = val;
			}
		}
		combo.setPrototypeDisplayValue(largestString + strings[7]);

		spinner = null;
		add(combo, strings[1]);
		input = combo;
	}

	public SliderSpinnerPanel(String label, int min, int max, int defaultValue) {
		initSlider(label, min, max, defaultValue);
		// Built from the clamped value, not defaultValue, because SpinnerNumberModel rejects a
		// value outside min..max. For example, min 0, max 10 and default 15 start at 10.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(value, min, max, 1);
		spinner = new JSpinner(numberModel);
		spinner.addChangeListener(event -> {
			int newValue = (Integer) spinner.getValue();
			// During setValue the slider is set directly, so the spinner does not move it again.
			if (newValue <= max && newValue >= min && !settingValue) {
				updating = true;
				slider.setValue(newValue);
				updating = false;
			}
		});
		spinner.setAlignmentY(0.5F);
		combo = null;
		add(spinner, strings[6]);
		input = spinner;
	}

	private void initSlider(String label, int min, int max, int defaultValue) {
		final SliderSpinnerPanel panel = this;
		// Clamps the start value into range: with 0..10, -3 becomes 0 and 15 becomes 10.
		if (defaultValue > max) {
			defaultValue = max;
		}
		if (defaultValue < min) {
			defaultValue = min;
		}

		value = defaultValue;
		slider = new JSlider(min, max, defaultValue);
		slider.addChangeListener(event -> {
			Flags.isSecondarySet();
			int currentValue = slider.getValue();

			if (!updating) {
				updating = true;
				if (spinner != null) {
					spinner.setValue(currentValue);
				}
				if (combo != null) {
					combo.setSelectedIndex(currentValue);
				}
				updating = false;
			}
			// Suppose value is 3 and the slider moves to 5: value becomes 5, and every listener
			// gets one ActionEvent whose modifiers field holds 5.
			if (!settingValue && currentValue != value) {
				value = currentValue;
				if (listeners.size() > 0) {
					ActionEvent actionEvent = new ActionEvent(panel, 0, strings[5],
							currentValue);
					for (ActionListener actionListener : listeners) {

						actionListener.actionPerformed(actionEvent);
					}
				}
			}
		});

		this.label = new JLabel(label);
		setLayout(new ActionGroup(strings[0], strings[4], strings[3]).createLayout());
		add(this.label);
		add(slider, strings[2]);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The input is whichever of the combo or spinner the constructor built.
		input.setEnabled(enabled);
		slider.setEnabled(enabled);
		label.setEnabled(enabled);
	}

	public Integer getMaximum() {
		return slider.getMaximum();
	}

	public Integer getMinimum() {
		return slider.getMinimum();
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(int newValue) {
		// Moves the input control and then the slider while settingValue is set, so no listener is
		// notified.
		settingValue = true;
		if (spinner != null) {
			spinner.setValue(newValue);
		}
		if (combo != null) {
			combo.setSelectedIndex(newValue);
		}

		slider.setValue(newValue);
		settingValue = false;
	}

	public void setSliderValue(int v) {
		// Goes through the slider's listener as usual: the input is synced, and listeners are told
		// if the value changes.
		slider.setValue(v);
	}

	public void setMaximum(int value) {
		slider.setMaximum(value);
	}

	public void setMinimum(int value) {
		slider.setMinimum(value);
	}

	public void addActionListener(ActionListener actionListener) {
		// Duplicates are ignored by equals, so each listener is called at most once per change.
		if (!listeners.contains(actionListener)) {
			listeners.add(actionListener);
		}
	}

	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(actionListener);
	}


}
