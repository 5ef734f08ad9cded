/*
 * Keeps one length setting in millimetres plus a colour, and chains settings so that each one's
 * displayed total adds its own value to the totals of its ancestors. One change handler is hooked
 * to the spinner model, the colour model and the parent spinner. A change to any of them re-fires
 * this object's change listeners, and those listeners include its own children. addControls builds
 * the Swing widgets on a panel and keeps a summary label current through that same listener chain.
 * Labels and layout constraints come from a string table built in the static block.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.DefaultFormatter;

/**
 * Spinners for measurement settings that use metric units.
 */
class LengthSpinner {
	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	/**
	 * Set while listeners are being notified; a change raised from inside a listener is dropped
	 * instead of notifying again, which also stops a notification loop through the shared handler.
	 */
	private boolean firing;

	/**
	 * Ignores the incoming event and sends listeners a new event whose source is this spinner, so
	 * children see their parent as the source whatever triggered the change.
	 */
	private void fireChanged(ChangeEvent e) {
		if (firing) {
			return;
		}
		try {
			firing = true;
			SwingUiHelper.fireChangeEvent(listeners, new ChangeEvent(this));
		} finally {
			firing = false;
		}
	}

	LengthSpinner(Host host, Measure<Unit> defaultValue, Color defaultColor, LengthSpinner parent) {
		this.host = host;
		listeners = new EventListenerList();
		changeHandler = this::fireChanged;
		colorModel = new DefaultColorSelectionModel(defaultColor);
		// Starts at 1 with a minimum of 1, a step of 1 and no upper bound.
		spinnerModel = new SpinnerNumberModel(
				Float.valueOf(1),
				Float.valueOf(1),
				null, // upper
				Float.valueOf(1));
		// Set before the handler is attached to the model, so the starting value notifies nobody;
		// the parent is attached last.
		setValue(defaultValue);
		spinnerModel.addChangeListener(changeHandler);
		colorModel.addChangeListener(changeHandler);
		setParent(parent);
	}

	/**
	 * Stores the measure converted to millimetres as a Float; after construction a changed value
	 * notifies listeners through the handler.
	 */
	public void setValue(Measure<Unit> value) {
		spinnerModel.setValue(Float.valueOf(value.valueIn(Unit.MILLIMETER).floatValue()));
	}

	/**
	 * Detaches the shared handler from the old parent before attaching it to the new one, so a
	 * spinner follows at most one parent; null leaves it without one.
	 */
	private void setParent(LengthSpinner parent) {
		if (this.parent != null) {
			this.parent.removeChangeListener(changeHandler);
		}
		this.parent = parent;
		if (this.parent != null) {
			this.parent.addChangeListener(changeHandler);
		}
	}

	public Color getColor() {
		return colorModel.getSelectedColor();
	}

	/**
	 * Recursively sums this value and every ancestor's in millimetres: a grandparent of 2, a
	 * parent of 5 and this spinner's 3 give 10. The parent chain must not loop, or the recursion
	 * never ends.
	 */
	private Measure<Unit> computeTotal() {
		Measure<Unit> m = currentValue();
		if (parent == null) {
			return m;
		}
		return Unit.MILLIMETER.of(Float.valueOf(parent.computeTotal().floatValue() + m.floatValue()));
	}

	/**
	 * Total of all ancestors, or 0 mm for a spinner without a parent.
	 */
	private Measure<Unit> parentValue() {
		return parent == null ? Unit.MILLIMETER.of(Integer.valueOf(0)) : parent.computeTotal();
	}

	final Measure<Unit> currentValue() {
		float f = spinnerModel.getNumber().floatValue();
		return Unit.MILLIMETER.of(Float.valueOf(f));
	}

	public void addControls(JPanel panel, Runnable action) {
		final String[] strings = SettingsDialog3.getStrings();

		JLabel totalLabel = new JLabel("");
		JSpinner widthSpinner = new JSpinner(spinnerModel);
		// Reaching the default editor's text field lets the formatter commit each valid edit at
		// once, so typing updates the model and the label without waiting for Enter or focus loss.
		JFormattedTextField ftf = (JFormattedTextField) widthSpinner.getEditor().getComponent(0);
		DefaultFormatter _formatter = (DefaultFormatter) ftf.getFormatter();
		_formatter.setCommitsOnValidEdit(true);
		panel.add(widthSpinner, allStrings[3]);
		panel.add(totalLabel);
		final JButton colorButton = new JButton(Messages.get(allStrings[2], new Object[0]));
		ColorButtons.createColorButton(colorButton, colorModel, Host.getRootPane(host), null);
		updateLabel(totalLabel);
		// Refreshes the label on every notification from this spinner, including those forwarded
		// from its spinner model, its colour model or any ancestor.
		addChangeListener(e -> {
			updateLabel(totalLabel);
		});
		panel.add(colorButton);

		JButton actionButton = new JButton(Messages.get(allStrings[0], new Object[0]));

		if (action != null) {
			actionButton.addActionListener(e -> action.run());
			if(strings != null) {
				actionButton.setEnabled(false);
			}

		} else {
			actionButton.setEnabled(false);
		}

		panel.add(actionButton, allStrings[4]);
	}

	/**
	 * Shows own value, ancestors' total and their sum, each in the small-length category with no
	 * decimals; own 3 mm under a parent total of 5 mm shows 3, 5 and 8.
	 */
	private void updateLabel(JLabel totalValueLabel) {
		final Measure<Unit> m2 = currentValue();
		final Measure<Unit> parentValue = parentValue();
		float f = m2.floatValue() + parentValue.floatValue();
		Measure<Unit> total = new Measure<>(Unit.MILLIMETER, f);
		String text = CollectionUtil.format(Messages.get(allStrings[1], new Object[0]),
				new Object[] {
						m2.inCategory(Category4.LENGTH_SMALL.key()).withDigits(0),
						parentValue.inCategory(Category4.LENGTH_SMALL.key()).withDigits(0),
						total.inCategory(Category4.LENGTH_SMALL.key()).withDigits(0) });
		totalValueLabel.setText(text);
	}

	/** Event listeners */
	private EventListenerList listeners;

	/** Model for spinner value */
	private SpinnerNumberModel spinnerModel;

	private ColorSelectionModel colorModel;

	/** Spinner that acts as parent element for this one in settings */
	private LengthSpinner parent;

	/**
	 * One listener instance shared by the spinner model, the colour model and the parent, so the
	 * same reference can later be removed from an old parent.
	 */
	private final ChangeListener changeHandler;

	/**
	 * Supplies the root pane passed to the colour button.
	 */
	final Host host;

	private static final String[] allStrings;
	static {
		// Fills the five slots from two blocks of segments. Each character is XORed with the block
		// key combined with a mask that repeats every seven characters, and the character after a
		// segment gives the next segment's length.
		String[] array = new String[5];
		int count = 0;
		// Two encoded blocks of length-prefixed segments, each with its own key
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 11;
		int pos = -1;
		int key = 52;
		boolean secondBlock = false;
		if (encoded.isEmpty()) java.util.Arrays.fill(array, ""); else while (true) {
			pos++;
			char[] data = encoded.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 102;
					break;
				}
				data[j] = (char) (data[j] ^ (key ^ mask));
				j++;
			} while (j < data.length);
			array[count++] = new String(data).intern();
			if ((pos += segmentLength) < length) {
				segmentLength = encoded.charAt(pos);
			} else if (!secondBlock) {
				encoded = "";
				length = encoded.length();
				segmentLength = 24;
				pos = -1;
				key = 44;
				secondBlock = true;
			} else {
				break;
			}
		}
		allStrings = array;
	}
}
