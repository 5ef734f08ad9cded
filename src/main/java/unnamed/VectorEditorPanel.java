/*
 * Swing panel that edits a 3D vector through three unbounded float spinners (x, y, z) laid out
 * with MigLayout, with an optional titled border and an optional icon toggle button. A change in
 * any spinner model pushes a fresh getValue point to every registered consumer. setValue writes
 * the spinners one by one, so listeners can see intermediate values. The listener list is
 * copy-on-write, so consumers may add or remove themselves while being notified.
 */
package unnamed;

import geometry.MutablePoint3d;

import java.awt.Insets;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class VectorEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and read only in createModel, so a change affects only spinner
	 * models created afterwards; each arrow click moves a value by 0.5.
	 */
	private static float step = 0.5F;

	private String title = "";
	/**
	 * Adds a 5-pixel left inset to each axis label's existing border.
	 */
	private EmptyBorder spacerBorder = new EmptyBorder(0, 5, 0, 0);

	/**
	 * One TitledBorder per panel, reused by setTitle, which changes only its text.
	 */
	private TitledBorder titledBorder = new TitledBorder(null, strings[5], TitledBorder.LEADING, TitledBorder.TOP, null, null);

	private SpinnerNumberModel createModel() {
		// Null minimum and maximum leave the value unbounded; it starts at 0 and moves by step.
		SpinnerNumberModel model = new SpinnerNumberModel(Float.valueOf(0.0F), null, null, Float.valueOf(step));
		model.addChangeListener(this::onSpinnerChanged);
		return model;
	}

	private JSpinner xSpinner;

	private JSpinner ySpinner;
	private JSpinner zSpinner;

	/** Toggle button, added to the panel only when icons are requested. */
	private JToggleButton toggleButton;

	/** Sub-panel holding the three spinners and the toggle button. */
	private JPanel spinnerPanel;

	/**
	 * Iteration works on a snapshot, so listeners added or removed during a notification round do
	 * not affect that round.
	 */
	private final List<Consumer<MutablePoint3d>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Duplicates are allowed, so a consumer registered twice is notified twice; for this list add
	 * always returns true.
	 */
	public boolean addListener(Consumer<MutablePoint3d> listener) {
		return listeners.add(listener);
	}

	/**
	 * Removes only the first registration of a consumer added more than once.
	 */
	public boolean removeListener(Consumer<MutablePoint3d> listener) {
		return listeners.remove(listener);
	}

	/**
	 * getValue is called once per listener, so each consumer gets its own point and cannot change
	 * what the others see.
	 */
	private void onSpinnerChanged(ChangeEvent evt) {
		String flag = ComponentBinder.getFlag();
		Iterator<Consumer<MutablePoint3d>> iterator = listeners.iterator();
		// with the flag set, the first listener is taken before the check
		if (flag != null) {
			iterator.next().accept(getValue());
		}
		while (iterator.hasNext()) {
			iterator.next().accept(getValue());
		}
	}

	public VectorEditorPanel(String title) {
		// Defaults to showing the icon toggle button.
		this(title, true);
	}

	public VectorEditorPanel(String title, boolean showIcon) {
		super();
		setTitle(title);
		setLayout(new MigLayout(strings[8], strings[17], ""));

		spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new MigLayout(strings[11], strings[4], strings[13]));
		add(spinnerPanel, strings[16]);

		JLabel xLabel = new JLabel("");
		spinnerPanel.add(xLabel, strings[10]);
		xLabel.setBorder(new CompoundBorder(xLabel.getBorder(), spacerBorder));

		xSpinner = new JSpinner();

		spinnerPanel.add(xSpinner, strings[14]);
		xSpinner.setModel(createModel());

		JLabel yLabel = new JLabel("");
		yLabel.setBorder(new CompoundBorder(yLabel.getBorder(), spacerBorder));
		spinnerPanel.add(yLabel, strings[2]);

		ySpinner = new JSpinner();
		spinnerPanel.add(ySpinner, strings[7]);
		ySpinner.setModel(createModel());

		JLabel zLabel = new JLabel("");
		zLabel.setBorder(new CompoundBorder(zLabel.getBorder(), spacerBorder));
		spinnerPanel.add(zLabel, strings[12]);

		zSpinner = new JSpinner();

		spinnerPanel.add(zSpinner, strings[1]);
		zSpinner.setModel(createModel());

		// The button is always created but only added to the panel when showIcon is true; no
		// listener is attached to it here.
		toggleButton = new JToggleButton("");
		if (showIcon) {
			toggleButton.setToolTipText(strings[3]);
			int iconWidth = 16;
			String baseIconPath = strings[6];

			URL iconURL = ResourceLocator.toUrl(baseIconPath + strings[18]);
			Icon icon = Painter.loadIcon(iconURL, iconWidth);
			toggleButton.setIcon(icon);

			URL selectedIconURL = ResourceLocator.toUrl(baseIconPath + strings[0]);
			Icon selectedIcon = Painter.loadIcon(selectedIconURL, iconWidth);
			toggleButton.setSelectedIcon(selectedIcon);

			URL rolloverIconURL = ResourceLocator.toUrl(baseIconPath + strings[15]);
			Icon rolloverIcon = Painter.loadIcon(rolloverIconURL, iconWidth);
			toggleButton.setRolloverIcon(rolloverIcon);

			// Negative top and bottom margins of 2 pixels shrink the button's vertical padding.
			Insets insets = new Insets(-2, 0, -2, 0);
			toggleButton.setMargin(insets);

			spinnerPanel.add(toggleButton, strings[9]);
		}
		if (ComponentBinder.getFlag() != null) {
			Settings4.update(new Settings4[1]);
		}
	}

	private void setTitle(String value) {
		String flag = ComponentBinder.getFlag();
		// A null title is treated like an empty one.
		this.title = value == null ? "" : value;
		if (title.equals("")) {
			title = "";
			setBorder(null);
			if (flag != null) {
				titledBorder.setTitle(this.title);
				setBorder(titledBorder);
			}
		} else {
			titledBorder.setTitle(this.title);
			setBorder(titledBorder);
		}
		revalidate();
	}

	/**
	 * A missing spinner reads as 0, so getValue still returns a full point.
	 */
	private float readSpinner(JSpinner spinner) {
		float value = 0.0F;
		if (spinner == null)
			return value;
		value = ((Number) spinner.getValue()).floatValue();
		return value;
	}

	/**
	 * Builds a new point from the three spinners on every call, in x, y, z order.
	 */
	public MutablePoint3d getValue() {
		return new MutablePoint3d(readSpinner(xSpinner), readSpinner(ySpinner), readSpinner(zSpinner));

	}

	/**
	 * Null resets to the origin. Each spinner fires its own change, so moving from (0, 0, 0) to
	 * (1, 2, 3) notifies listeners with (1, 0, 0), then (1, 2, 0), then (1, 2, 3).
	 */
	public void setValue(MutablePoint3d p) {
		if (p == null) {
			p = new MutablePoint3d(0.0, 0.0, 0.0);
		}
		xSpinner.setValue(p.getX());
		ySpinner.setValue(p.getY());
		zSpinner.setValue(p.getZ());
	}

	/**
	 * Table of 19 strings read by index for the border title, MigLayout constraints, tooltip and
	 * icon paths; it is built the same way as in ToolPanel, with its own lengths, keys and masks.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int segmentLength = 10;
		int key = 6;
		boolean secondPart = false;
		int pos = -1;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			// each character is masked with the part key and a seven-step cycle
			do {
				int mask;
				switch (index % 7) {
					case 0 -> mask = 64;
					case 1 -> mask = 63;
					case 2 -> mask = 108;
					case 3 -> mask = 119;
					case 4 -> mask = 23;
					case 5 -> mask = 14;
					default -> mask = 75;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < data.length()) {
				// the next segment's length is stored in front of it
				segmentLength = data.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				segmentLength = 12;
				key = 116;
				pos = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
